// Stand-in for the host IDE API: a live template: text with `$NAME$` variables.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.Variable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class Template {
  public abstract @NotNull String getString();

  /** The variables in the order they are filled. */
  public abstract @NotNull List<Variable> getVariables();

  public abstract void addTextSegment(@NotNull String text);

  public abstract void addVariable(@NotNull String name, @NotNull Expression expression, @Nullable Expression defaultValue, boolean isAlwaysStopAt);
}
