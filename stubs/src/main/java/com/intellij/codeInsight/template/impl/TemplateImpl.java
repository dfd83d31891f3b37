// Stand-in for the host IDE API: a live template made in code: a key, a group, its text and its variables.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.Template;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class TemplateImpl extends Template {
  private String myString = "";
  private final Map<String, Expression> myVariables = new LinkedHashMap<>();

  public TemplateImpl(@NotNull String key, @NotNull String group) {
  }

  @Override
  public @NotNull String getString() {
    return myString;
  }

  public void setString(@NotNull String string) {
    myString = string;
  }

  public void addVariable(@NotNull String name, @NotNull Expression expression, @Nullable Expression defaultValue, boolean isAlwaysStopAt) {
    myVariables.put(name, expression);
  }

  @Override
  public @NotNull Map<String, Expression> getVariables() {
    return myVariables;
  }
}
