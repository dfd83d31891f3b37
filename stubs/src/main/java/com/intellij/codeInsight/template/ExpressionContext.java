// Stand-in for the host IDE API: where a template variable is evaluated: the project, the template's start offset in
// the editor and the element there.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExpressionContext {
  private final Project myProject;
  private final Editor myEditor;
  private final int myStartOffset;

  public ExpressionContext(@NotNull Project project, @NotNull Editor editor, int startOffset) {
    myProject = project;
    myEditor = editor;
    myStartOffset = startOffset;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public @Nullable PsiElement getPsiElementAtStartOffset() {
    PsiFile file = PsiDocumentManager.getInstance(myProject).getPsiFile(myEditor.getDocument());
    return file == null ? null : file.findElementAt(myStartOffset);
  }
}
