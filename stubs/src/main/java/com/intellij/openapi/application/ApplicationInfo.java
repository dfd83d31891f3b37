// Stand-in for the host IDE API: the name and version of the running IDE, here the launcher stand-in.
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

public final class ApplicationInfo {
  private static final ApplicationInfo ourInstance = new ApplicationInfo();

  public static @NotNull ApplicationInfo getInstance() {
    return ourInstance;
  }

  public @NotNull String getFullApplicationName() {
    return "Host stand-in 1.0";
  }
}
