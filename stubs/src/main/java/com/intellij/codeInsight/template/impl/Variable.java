// Stand-in for the host IDE API: a variable of a live template: its expression (an Expression, or text: a quoted
// string or a macro call such as `jsonAddComma()`) and its default value. Whether the template stops at it is not kept:
// the stand-in fills every variable at once.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Variable {
  private final String myName;
  private String myExpressionString;
  private final String myDefaultValueString;
  private final Expression myExpression;

  public Variable(@NotNull String name, @Nullable String expression, @Nullable String defaultValue, boolean alwaysStopAt) {
    this(name, expression, defaultValue, alwaysStopAt, null);
  }

  Variable(@NotNull String name, @Nullable String expression, @Nullable String defaultValue, boolean alwaysStopAt, @Nullable Expression object) {
    myName = name;
    myExpressionString = expression == null ? "" : expression;
    myDefaultValueString = defaultValue == null ? "" : defaultValue;
    myExpression = object;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getExpressionString() {
    return myExpressionString;
  }

  public void setExpressionString(@NotNull String expression) {
    myExpressionString = expression;
  }

  public @NotNull String getDefaultValueString() {
    return myDefaultValueString;
  }

  public void setAlwaysStopAt(boolean alwaysStopAt) {
  }

  /** The Expression the variable was made with in code, if any. */
  public @Nullable Expression getExpression() {
    return myExpression;
  }

  @NotNull Variable copy() {
    return new Variable(myName, myExpressionString, myDefaultValueString, false, myExpression);
  }
}
