// Stand-in for the host IDE API: names of the host's storage files.
package com.intellij.openapi.components;

public final class StoragePathMacros {
  /** The per-user, per-project workspace file (DIR/.idea/workspace.xml). */
  public static final String WORKSPACE_FILE = "$WORKSPACE_FILE$";

  private StoragePathMacros() { }
}
