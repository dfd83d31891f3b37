// Stand-in for the host IDE API: finds virtual files by URL ("file://" for the disk, "temp://" for the
// in-memory temp file system).
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.ex.temp.TempFileSystem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public class VirtualFileManager {
  private static final VirtualFileManager ourInstance = new VirtualFileManager();

  public static @NotNull VirtualFileManager getInstance() {
    return ourInstance;
  }

  /** Not annotated: callers use the file system of a known protocol as non-null. */
  public VirtualFileSystem getFileSystem(@Nullable String protocol) {
    if (LocalFileSystem.PROTOCOL.equals(protocol)) return LocalFileSystem.getInstance();
    if (TempFileSystem.PROTOCOL.equals(protocol)) return TempFileSystem.getInstance();
    return null;
  }

  public @Nullable VirtualFile findFileByUrl(@NotNull String url) {
    VirtualFileSystem fileSystem = getFileSystem(extractProtocol(url));
    return fileSystem == null ? null : fileSystem.findFileByPath(extractPath(url));
  }

  public @Nullable VirtualFile refreshAndFindFileByUrl(@NotNull String url) {
    return findFileByUrl(url);
  }

  public @Nullable VirtualFile findFileByNioPath(@NotNull Path path) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public static @Nullable String extractProtocol(@NotNull String url) {
    int index = url.indexOf("://");
    return index < 0 ? null : url.substring(0, index);
  }

  public static @NotNull String extractPath(@NotNull String url) {
    int index = url.indexOf("://");
    return index < 0 ? url : url.substring(index + 3);
  }

  public static @NotNull String constructUrl(@NotNull String protocol, @NotNull String path) {
    return protocol + "://" + path;
  }
}
