// Stand-in for the host IDE API: a macro a template variable's expression may call (`name()`); registered as
// `liveTemplateMacro`.
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MacroBase {
  private final String myName;

  /**
   * The description is dropped here. The IDE's macro keeps it and shows it as the macro's
   * description.
   */
  protected MacroBase(@NotNull String name, @NotNull String description) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  protected abstract @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context, boolean quick);

  public @Nullable Result calculateResult(Expression @NotNull [] params, ExpressionContext context) {
    return calculateResult(params, context, false);
  }

  public @NotNull String getDefaultValue() {
    return "";
  }

  public boolean isAcceptableInContext(@Nullable TemplateContextType context) {
    return true;
  }
}
