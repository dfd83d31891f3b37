// Stand-in for the host IDE API: a JavaScript call `callee(arguments)`.
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSCallExpression extends JSExpression {
  @Nullable JSExpression getMethodExpression();

  @NotNull JSExpression @NotNull [] getArguments();
}
