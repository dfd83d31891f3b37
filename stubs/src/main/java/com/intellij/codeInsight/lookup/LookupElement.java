// Stand-in for the host IDE API: one completion item: the text it inserts and what it does after that.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import org.jetbrains.annotations.NotNull;

public abstract class LookupElement {
  public abstract @NotNull String getLookupString();

  public void handleInsert(@NotNull InsertionContext context) {
  }
}
