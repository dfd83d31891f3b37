// Stand-in for the host IDE API: helpers over virtual files and URLs.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * loadText decodes with the file's getCharset, always UTF-8 in this VirtualFile; getRelativePath
 * walks parents from the file up to the ancestor, prepending each name.
 */
public class VfsUtilCore {
  public static @NotNull String loadText(@NotNull VirtualFile file) throws IOException {
    return new String(file.contentsToByteArray(), file.getCharset());
  }

  public static @NotNull String urlToPath(@Nullable String url) {
    return url == null ? "" : VirtualFileManager.extractPath(url);
  }

  public static @NotNull String pathToUrl(@NotNull String path) {
    return VirtualFileManager.constructUrl(LocalFileSystem.PROTOCOL, path.replace(File.separatorChar, '/'));
  }

  public static @NotNull File virtualToIoFile(@NotNull VirtualFile file) {
    return new File(file.getPath());
  }

  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    for (VirtualFile f = strict ? file.getParent() : file; f != null; f = f.getParent()) {
      if (f.equals(ancestor)) return true;
    }
    return false;
  }

  /** The path of file below ancestor, with the given separator; null when ancestor is not above it. */
  public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    StringBuilder sb = new StringBuilder();
    for (VirtualFile f = file; !f.equals(ancestor); f = f.getParent()) {
      if (sb.length() > 0) sb.insert(0, separator);
      sb.insert(0, f.getName());
    }
    return sb.toString();
  }

  public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor) {
    return getRelativePath(file, ancestor, '/');
  }
}
