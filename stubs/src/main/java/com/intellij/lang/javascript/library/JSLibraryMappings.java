// Stand-in for the host IDE API: which JavaScript libraries (by name) each file of a project is associated with,
// kept in memory. The file is not annotated: callers pass PsiFile.getVirtualFile() after checking it once.
package com.intellij.lang.javascript.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class JSLibraryMappings {
  private static final Map<Project, JSLibraryMappings> ourInstances = new WeakHashMap<>();
  private final Map<VirtualFile, Set<String>> myLibraries = new ConcurrentHashMap<>();

  public static synchronized @NotNull JSLibraryMappings getInstance(@NotNull Project project) {
    return ourInstances.computeIfAbsent(project, p -> new JSLibraryMappings());
  }

  public boolean isAssociatedWith(VirtualFile file, @NotNull String libraryName) {
    return myLibraries.getOrDefault(file, Set.of()).contains(libraryName);
  }

  public void associate(VirtualFile file, @NotNull String libraryName, boolean addToExisting) {
    if (!addToExisting) myLibraries.remove(file);
    myLibraries.computeIfAbsent(file, f -> ConcurrentHashMap.newKeySet()).add(libraryName);
  }
}
