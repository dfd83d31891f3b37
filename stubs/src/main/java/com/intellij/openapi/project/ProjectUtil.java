// Stand-in for the host IDE API: project helpers; the project's folder is its base path on the local disk.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProjectUtil {
  private ProjectUtil() { }

  public static @Nullable VirtualFile guessProjectDir(@NotNull Project project) {
    String basePath = project.getBasePath();
    return basePath != null ? LocalFileSystem.getInstance().findFileByPath(basePath) : null;
  }

  /** A key for the project's caches: its name and a hash of its folder, so two projects of one name differ. */
  public static @NotNull String getProjectCacheFileName(@NotNull Project project) {
    return project.getName() + "." + Integer.toHexString(String.valueOf(project.getBasePath()).hashCode());
  }
}
