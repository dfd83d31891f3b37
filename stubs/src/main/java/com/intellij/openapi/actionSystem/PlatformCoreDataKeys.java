// Stand-in for the host IDE API: core data keys: the component an action was invoked in, the project's folder.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;

public final class PlatformCoreDataKeys {
  public static final DataKey<Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
  public static final DataKey<VirtualFile> PROJECT_FILE_DIRECTORY = DataKey.create("context.ProjectFileDirectory");

  private PlatformCoreDataKeys() { }
}
