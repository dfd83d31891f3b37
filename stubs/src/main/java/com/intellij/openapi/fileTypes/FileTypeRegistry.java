// Stand-in for the host IDE API: looks up file types by file name, extension or name.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Backed by FileTypeManager; lookups by file ask the file itself, and isFileOfType compares types
 * by identity.
 */
public abstract class FileTypeRegistry {
  public static @NotNull FileTypeRegistry getInstance() {
    return FileTypeManager.getInstance();
  }

  public abstract @NotNull FileType getFileTypeByFileName(@NotNull String fileName);

  public abstract @NotNull FileType getFileTypeByExtension(@NotNull String extension);

  public abstract @Nullable FileType findFileTypeByName(@NotNull String name);

  public abstract FileType @NotNull [] getRegisteredFileTypes();

  public @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file) {
    return file.getFileType();
  }

  public boolean isFileOfType(@NotNull VirtualFile file, @NotNull FileType type) {
    return file.getFileType() == type;
  }
}
