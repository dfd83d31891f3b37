// Stand-in for the host IDE API: where a live template may be used (`liveTemplateContext` extensions).
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;

public abstract class TemplateContextType {
  protected TemplateContextType(@NotNull String presentableName) {
  }

  public abstract boolean isInContext(@NotNull TemplateActionContext templateActionContext);
}
