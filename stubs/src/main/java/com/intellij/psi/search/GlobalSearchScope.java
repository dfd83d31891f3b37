// Stand-in for the host IDE API: a set of files to search; here, the files under the project folder.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.nio.file.Path;

public class GlobalSearchScope {
  private final Project myProject;

  protected GlobalSearchScope(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull GlobalSearchScope projectScope(@NotNull Project project) {
    return new GlobalSearchScope(project);
  }

  public static @NotNull GlobalSearchScope allScope(@NotNull Project project) {
    return new GlobalSearchScope(project);
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public boolean contains(@NotNull VirtualFile file) {
    String base = myProject.getBasePath();
    return base != null && file.toNioPath().toAbsolutePath().normalize().startsWith(Path.of(base).toAbsolutePath().normalize());
  }
}
