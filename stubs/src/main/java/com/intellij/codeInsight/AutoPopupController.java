// Stand-in for the host IDE API: schedules the completion popup while typing; the stand-in prints
// `[completion] popup scheduled` instead of showing one.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AutoPopupController {
  private static final AutoPopupController INSTANCE = new AutoPopupController();

  public static @NotNull AutoPopupController getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public void autoPopupMemberLookup(@NotNull Editor editor, @Nullable Object condition) {
    System.out.println("[completion] popup scheduled");
  }
}
