// Stand-in for the host IDE API: a mod-command action that edits the PSI of one element.
package com.intellij.codeInspection;

import com.intellij.modcommand.ModCommandAction;
import com.intellij.modcommand.ModPsiUpdater;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class PsiUpdateModCommandAction<E extends PsiElement> implements ModCommandAction {
  private final E myElement;

  protected PsiUpdateModCommandAction(@NotNull E element) {
    myElement = element;
  }

  protected abstract void invoke(@NotNull ActionContext context, @NotNull E element, @NotNull ModPsiUpdater updater);

  @Override
  public void perform(@NotNull ActionContext context) {
    ApplicationManager.getApplication().runWriteAction(() -> invoke(context, myElement, offset -> { }));
  }
}
