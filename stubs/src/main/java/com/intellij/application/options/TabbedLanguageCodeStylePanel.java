// Stand-in for the host IDE API: a code style panel with one tab per kind of option; it keeps the names of the tabs added.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class TabbedLanguageCodeStylePanel extends CodeStyleAbstractPanel {
  private final List<String> myTabs = new ArrayList<>();

  protected TabbedLanguageCodeStylePanel(@Nullable Language language, @NotNull CodeStyleSettings currentSettings, @NotNull CodeStyleSettings settings) {
    initTabs(settings);
  }

  protected abstract void initTabs(@Nullable CodeStyleSettings settings);

  protected void addIndentOptionsTab(@Nullable CodeStyleSettings settings) {
    myTabs.add("Indents");
  }

  protected void addWrappingAndBracesTab(@Nullable CodeStyleSettings settings) {
    myTabs.add("Wrapping and Braces");
  }

  protected void addSpacesTab(@Nullable CodeStyleSettings settings) {
    myTabs.add("Spaces");
  }

  public @NotNull List<String> getTabs() {
    return myTabs;
  }
}
