// Stand-in for the host IDE API: offers an intention as a quick fix; applying it invokes the intention on the
// problem's file.
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class IntentionWrapper implements LocalQuickFix {
  private final IntentionAction myAction;

  public IntentionWrapper(@NotNull IntentionAction action) {
    myAction = action;
  }

  @Override
  public @NotNull String getName() {
    return myAction.getText();
  }

  @Override
  public @NotNull String getFamilyName() {
    return myAction.getFamilyName();
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    myAction.invoke(project, null, descriptor.getPsiElement().getContainingFile());
  }
}
