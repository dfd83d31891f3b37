// Stand-in for the host IDE API: the run console; every text printed to it goes to standard output as is, at once,
// so it has no deferred text to flush and no editor of its own.
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class ConsoleViewImpl implements ConsoleView {
  public ConsoleViewImpl(@NotNull Project project, boolean viewer) {
  }

  @Override
  public void print(@NotNull String text, @NotNull ConsoleViewContentType contentType) {
    synchronized (System.out) {
      System.out.print(text);
      System.out.flush();
    }
  }

  /** Not annotated, as the host's: the stand-in console has no editor and gives null. */
  public Editor getEditor() {
    return null;
  }

  public void flushDeferredText() {
  }
}
