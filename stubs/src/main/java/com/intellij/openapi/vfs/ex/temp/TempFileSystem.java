// Stand-in for the host IDE API: the in-memory "temp" file system; no launcher job puts files in it, so
// lookups find nothing.
package com.intellij.openapi.vfs.ex.temp;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TempFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "temp";
  private static final TempFileSystem ourInstance = new TempFileSystem();

  public static @NotNull TempFileSystem getInstance() {
    return ourInstance;
  }

  @Override
  public @NotNull String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public @Nullable VirtualFile findFileByPath(@NotNull String path) {
    return null;
  }
}
