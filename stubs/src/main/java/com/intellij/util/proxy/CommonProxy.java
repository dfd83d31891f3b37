// Stand-in for the host IDE API: the IDE-wide proxy selector and authenticator. The stand-in has no proxy settings,
// so there is no authenticator to install.
package com.intellij.util.proxy;

import org.jetbrains.annotations.NotNull;

public final class CommonProxy {
  private static final CommonProxy ourInstance = new CommonProxy();

  public static @NotNull CommonProxy getInstance() {
    return ourInstance;
  }

  public void ensureAuthenticator() {
  }
}
