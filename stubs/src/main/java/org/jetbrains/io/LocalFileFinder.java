// Stand-in for the host IDE API: finds a file of the local file system by path.
package org.jetbrains.io;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalFileFinder {
  private LocalFileFinder() { }

  public static @Nullable VirtualFile findFile(@NotNull String path) {
    return LocalFileSystem.getInstance().findFileByPath(path);
  }
}
