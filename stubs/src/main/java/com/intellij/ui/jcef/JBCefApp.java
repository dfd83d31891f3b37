// Stand-in for the host IDE API: the embedded browser's application.
package com.intellij.ui.jcef;

import org.jetbrains.annotations.NotNull;

public final class JBCefApp {
  private static final JBCefApp INSTANCE = new JBCefApp();

  public static @NotNull JBCefApp getInstance() {
    return INSTANCE;
  }

  public @NotNull JBCefClient createClient() {
    return new JBCefClient();
  }
}
