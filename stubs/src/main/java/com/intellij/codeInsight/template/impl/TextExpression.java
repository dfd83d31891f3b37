// Stand-in for the host IDE API: a template variable's value given as text.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import org.jetbrains.annotations.NotNull;

public class TextExpression extends Expression {
  private final String myText;

  public TextExpression(@NotNull String text) {
    myText = text;
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }
}
