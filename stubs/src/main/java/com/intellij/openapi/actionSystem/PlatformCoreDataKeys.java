// Stand-in for the host IDE API: core data keys: the project's folder.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.vfs.VirtualFile;

public final class PlatformCoreDataKeys {
  public static final DataKey<VirtualFile> PROJECT_FILE_DIRECTORY = DataKey.create("context.ProjectFileDirectory");

  private PlatformCoreDataKeys() { }
}
