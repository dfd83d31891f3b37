// Stand-in for the host IDE API: told as a live template moves from variable to variable and when it ends.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;
import org.jetbrains.annotations.NotNull;

public abstract class TemplateEditingAdapter {
  public void currentVariableChanged(@NotNull TemplateState templateState, Template template, int oldIndex, int newIndex) { }

  public void templateFinished(@NotNull Template template, boolean brokenOff) { }

  public void templateCancelled(Template template) { }
}
