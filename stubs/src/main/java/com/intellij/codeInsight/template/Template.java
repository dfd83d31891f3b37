// Stand-in for the host IDE API: a live template: text with `$NAME$` variables.
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public abstract class Template {
  public abstract @NotNull String getString();

  /** The variables by name, with the expressions they start with. */
  public abstract @NotNull Map<String, Expression> getVariables();
}
