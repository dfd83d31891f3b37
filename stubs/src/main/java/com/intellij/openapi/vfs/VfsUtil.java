// Stand-in for the host IDE API: more helpers over virtual files (writing text).
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public class VfsUtil extends VfsUtilCore {
  public static void saveText(@NotNull VirtualFile file, @NotNull String text) throws IOException {
    file.setBinaryContent(text.getBytes(file.getCharset()));
  }
}
