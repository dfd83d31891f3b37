// Stand-in for the host IDE API: where a live template may be used (`liveTemplateContext` extensions).
package com.intellij.codeInsight.template;

import org.jetbrains.annotations.NotNull;

public abstract class TemplateContextType {
  private final String myPresentableName;

  protected TemplateContextType(@NotNull String presentableName) {
    myPresentableName = presentableName;
  }

  public @NotNull String getPresentableName() {
    return myPresentableName;
  }

  public abstract boolean isInContext(@NotNull TemplateActionContext templateActionContext);
}
