// Stand-in for the host IDE API: a code style settings page made of one panel.
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleConfigurable;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public abstract class CodeStyleAbstractConfigurable implements CodeStyleConfigurable {
  private final CodeStyleSettings myCurrentSettings;

  protected CodeStyleAbstractConfigurable(@NotNull CodeStyleSettings settings, @NotNull CodeStyleSettings modelSettings, String displayName) {
    myCurrentSettings = settings;
  }

  protected @NotNull CodeStyleSettings getCurrentSettings() {
    return myCurrentSettings;
  }

  public abstract @NotNull CodeStyleAbstractPanel createPanel(@NotNull CodeStyleSettings settings);
}
