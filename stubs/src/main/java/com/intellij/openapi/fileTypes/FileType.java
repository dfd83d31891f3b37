// Stand-in for the host IDE API: a kind of file (name, default extension, icon, binary or text).
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public interface FileType {
  FileType[] EMPTY_ARRAY = new FileType[0];

  @NotNull String getName();

  @NotNull String getDescription();

  @NotNull String getDefaultExtension();

  Icon getIcon();

  boolean isBinary();

  default @NotNull String getDisplayName() {
    return getName();
  }

  default boolean isReadOnly() {
    return false;
  }
}
