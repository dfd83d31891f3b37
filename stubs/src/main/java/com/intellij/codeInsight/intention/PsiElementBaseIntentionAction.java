// Stand-in for the host IDE API: an intention that works on the PSI element at the caret.
package com.intellij.codeInsight.intention;

import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Both final overloads pass the element at the caret offset to the element overloads; only
 * isAvailable also requires checkFile, and a missing editor or element means no call.
 */
public abstract class PsiElementBaseIntentionAction extends BaseIntentionAction {
  public abstract boolean isAvailable(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement element);

  public abstract void invoke(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement element);

  /** Whether the intention may work in [file] at all. */
  public boolean checkFile(@Nullable PsiFile file) {
    return file != null;
  }

  @Override
  public final boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement element = editor == null || !checkFile(file) ? null : file.findElementAt(editor.getCaretModel().getOffset());
    return element != null && isAvailable(project, editor, element);
  }

  @Override
  public final void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement element = editor == null ? null : file.findElementAt(editor.getCaretModel().getOffset());
    if (element != null) invoke(project, editor, element);
  }
}
