// Stand-in for the host IDE API: provides a language's custom code style options and its settings page
// (`codeStyleSettingsProvider` extensions).
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CodeStyleSettingsProvider {
  public @Nullable CustomCodeStyleSettings createCustomSettings(@NotNull CodeStyleSettings settings) {
    return null;
  }

  public abstract @NotNull CodeStyleConfigurable createConfigurable(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings modelSettings);

  public @Nullable String getConfigurableDisplayName() {
    return null;
  }
}
