// Stand-in for the host IDE API: data keys of the language-aware views.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.IdeView;

public final class LangDataKeys {
  public static final DataKey<IdeView> IDE_VIEW = DataKey.create("IDEView");

  private LangDataKeys() { }
}
