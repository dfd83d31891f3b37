// Stand-in for the host IDE API: a language's own code style options, made by its settings provider.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public abstract class CustomCodeStyleSettings {
  protected CustomCodeStyleSettings(@NotNull String tagName, @NotNull CodeStyleSettings container) {
  }
}
