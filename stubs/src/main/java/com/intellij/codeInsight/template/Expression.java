// Stand-in for the host IDE API: the value a template variable starts with.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;

public abstract class Expression {
  /** The text the variable gets. */
  public abstract @NotNull String getText();
}
