// Stand-in for the host IDE API: told as a character is typed into an editor (`typedHandler` extensions); the
// launcher's `type` command calls checkAutoPopup before each character goes in.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public abstract class TypedHandlerDelegate {
  public enum Result { CONTINUE }

  public @NotNull Result checkAutoPopup(char charTyped, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    return Result.CONTINUE;
  }
}
