// Stand-in for the host IDE API: runs a change to documents and PSI as one undoable command, in a write action; the
// stand-in has no undo, so it only runs it in a write action.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WriteCommandAction {
  private WriteCommandAction() { }

  public static @NotNull Builder writeCommandAction(@Nullable Project project) {
    return new Builder();
  }

  public static void runWriteCommandAction(@Nullable Project project, @Nullable String commandName, @Nullable String groupId,
                                           @NotNull Runnable runnable, com.intellij.psi.PsiFile... files) {
    ApplicationManager.getApplication().runWriteAction(runnable);
  }

  public static final class Builder {
    public @NotNull Builder withName(@Nullable String name) {
      return this;
    }

    public void run(@NotNull Runnable action) {
      ApplicationManager.getApplication().runWriteAction(action);
    }
  }
}
