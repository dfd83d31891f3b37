// Stand-in for the host IDE API: the run console; every text printed to it goes to standard output as is.
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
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
}
