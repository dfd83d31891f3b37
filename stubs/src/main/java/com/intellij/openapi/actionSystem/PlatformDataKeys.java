// Stand-in for the host IDE API: data keys of the platform.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.fileEditor.FileEditor;

public final class PlatformDataKeys {
  public static final DataKey<FileEditor> FILE_EDITOR = DataKey.create("fileEditor");

  private PlatformDataKeys() {
  }
}
