// Stand-in for the host IDE API: access to the one application of the launcher.
package com.intellij.openapi.application;

import host.HostApplication;
import org.jetbrains.annotations.NotNull;

public final class ApplicationManager {
  private ApplicationManager() { }

  public static @NotNull Application getApplication() {
    return HostApplication.INSTANCE;
  }
}
