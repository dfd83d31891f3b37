// Stand-in for the host IDE API: an action offered as a fix or intention. The stand-in applies it
// directly to the real PSI inside a write action (no preview copy).
package com.intellij.modcommand;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface ModCommandAction {
  @NotNull String getFamilyName();

  /** Performs the action on the context's file. */
  void perform(@NotNull ActionContext context);

  final class ActionContext {
    private final Project myProject;
    private final PsiFile myFile;
    private final int myOffset;

    public ActionContext(@NotNull Project project, @NotNull PsiFile file, int offset) {
      myProject = project;
      myFile = file;
      myOffset = offset;
    }

    public @NotNull Project getProject() {
      return myProject;
    }

    public @NotNull PsiFile getFile() {
      return myFile;
    }

    public int getOffset() {
      return myOffset;
    }
  }
}
