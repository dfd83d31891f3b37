// Stand-in for the host IDE API: a JavaScript string literal.
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSLiteralExpression extends JSExpression {
  /** The string the literal stands for, without its quotes. */
  @Nullable String getStringValue();
}
