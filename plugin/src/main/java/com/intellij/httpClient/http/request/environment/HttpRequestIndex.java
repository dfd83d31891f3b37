package com.intellij.httpClient.http.request.environment;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds environment files ({@link HttpRequestEnvironmentFileNames}) by the environments they define.
 */
public final class HttpRequestIndex {
  private HttpRequestIndex() { }

  /**
   * The environment files whose top-level object has the property env holding an object. The files
   * are those under the project folder (hidden folders skipped) and those in the folders from the
   * context file up. When a folder on the way from the context file up holds such files, only the
   * files of the nearest one count: environment files near the request file win over the others.
   * Files of one folder come in name order.
   */
  public static @NotNull Collection<VirtualFile> getEnvironmentFiles(@NotNull Project project, @NotNull String env, @Nullable PsiFile contextFile) {
    List<VirtualFile> contextDirs = new ArrayList<>();
    for (VirtualFile dir = contextDirectory(contextFile); dir != null; dir = dir.getParent()) {
      contextDirs.add(dir);
    }

    List<VirtualFile> withEnv = new ArrayList<>();
    for (VirtualFile file : getAllEnvironmentFiles(project, contextFile)) {
      if (HttpRequestEnvironment.findEnvironmentObjectInFile(project, env, file) != null) withEnv.add(file);
    }
    withEnv.sort(Comparator.comparing(VirtualFile::getPath));

    for (VirtualFile dir : contextDirs) {
      List<VirtualFile> nearest = new ArrayList<>();
      for (VirtualFile file : withEnv) {
        if (dir.equals(file.getParent())) nearest.add(file);
      }
      if (!nearest.isEmpty()) return nearest;
    }
    return withEnv;
  }

  /** The names of the environments the context file can run in, each once, in the order the files give them. */
  public static @NotNull Collection<String> getAllEnvironments(@NotNull Project project, @Nullable PsiFile contextFile) {
    return contextFile == null ? List.of() : HttpClientEnvironmentsProvider.provideEnvironments(contextFile).asListOfNames();
  }

  /**
   * The environment files under the project folder (hidden folders skipped) and those in the folders
   * from the context file up.
   */
  public static @NotNull Collection<VirtualFile> getAllEnvironmentFiles(@NotNull Project project, @Nullable PsiFile contextFile) {
    Set<VirtualFile> candidates = new LinkedHashSet<>();
    VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
    if (projectDir != null) collectEnvFiles(projectDir, candidates);
    for (VirtualFile dir = contextDirectory(contextFile); dir != null; dir = dir.getParent()) {
      for (VirtualFile child : dir.getChildren()) {
        if (HttpRequestEnvironmentFileNames.isHttpRequestEnvFile(child)) candidates.add(child);
      }
    }
    return candidates;
  }

  private static @Nullable VirtualFile contextDirectory(@Nullable PsiFile contextFile) {
    VirtualFile contextVirtualFile = contextFile != null ? contextFile.getOriginalFile().getVirtualFile() : null;
    return contextVirtualFile != null ? contextVirtualFile.getParent() : null;
  }

  private static void collectEnvFiles(@NotNull VirtualFile dir, @NotNull Collection<VirtualFile> result) {
    VirtualFile[] children = dir.getChildren();
    if (children == null) return;
    for (VirtualFile child : children) {
      if (child.isDirectory()) {
        if (!child.getName().startsWith(".")) collectEnvFiles(child, result);
      }
      else if (HttpRequestEnvironmentFileNames.isHttpRequestEnvFile(child)) {
        result.add(child);
      }
    }
  }
}
