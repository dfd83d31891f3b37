// Stand-in for the host IDE API: a run console. The stand-in's console (ConsoleViewImpl) writes to standard output.
package com.intellij.execution.ui;

import org.jetbrains.annotations.NotNull;

public interface ConsoleView {
  void print(@NotNull String text, @NotNull ConsoleViewContentType contentType);
}
