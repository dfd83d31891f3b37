// Stand-in for the host IDE API: hints over the editor, printed as `[hint] TEXT`.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public class HintManager {
  private static final HintManager INSTANCE = new HintManager();

  public static @NotNull HintManager getInstance() {
    return INSTANCE;
  }

  public void showErrorHint(@NotNull Editor editor, @NotNull String text) {
    System.out.println("[hint] " + text);
  }
}
