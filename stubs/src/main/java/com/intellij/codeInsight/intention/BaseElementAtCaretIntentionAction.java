// Stand-in for the host IDE API: an intention that works on the PSI element at the caret (or just before it, at the
// end of the text), in the files that checkFile accepts.
package com.intellij.codeInsight.intention;

import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseElementAtCaretIntentionAction extends BaseIntentionAction {
  /** By default only files that may be changed. */
  public boolean checkFile(@NotNull PsiFile file) {
    return file.isWritable();
  }

  public boolean isAvailable(@NotNull Project project, @NotNull Editor editor, @NotNull PsiElement element) {
    return true;
  }

  public abstract void invoke(@NotNull Project project, @Nullable Editor editor, @NotNull PsiElement element);

  @Override
  public final boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (editor == null || !checkFile(file)) return false;
    PsiElement element = elementAtCaret(editor, file);
    return element != null && isAvailable(project, editor, element);
  }

  @Override
  public final void invoke(@NotNull Project project, Editor editor, PsiFile file) {
    PsiElement element = editor == null ? null : elementAtCaret(editor, file);
    if (element != null) invoke(project, editor, element);
  }

  private static @Nullable PsiElement elementAtCaret(@NotNull Editor editor, @NotNull PsiFile file) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    return element != null || offset == 0 ? element : file.findElementAt(offset - 1);
  }
}
