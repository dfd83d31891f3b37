// Stand-in for the host IDE API: a code style panel with one tab per kind of option; nothing shows it here, so adding a
// tab does nothing.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TabbedLanguageCodeStylePanel extends CodeStyleAbstractPanel {
  protected TabbedLanguageCodeStylePanel(@Nullable Language language, @NotNull CodeStyleSettings currentSettings, @NotNull CodeStyleSettings settings) {
    initTabs(settings);
  }

  protected abstract void initTabs(@Nullable CodeStyleSettings settings);

  protected void addIndentOptionsTab(@Nullable CodeStyleSettings settings) {
  }

  protected void addWrappingAndBracesTab(@Nullable CodeStyleSettings settings) {
  }

  protected void addSpacesTab(@Nullable CodeStyleSettings settings) {
  }
}
