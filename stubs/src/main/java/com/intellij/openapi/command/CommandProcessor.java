// Stand-in for the host IDE API: runs a change as one named undoable command; the stand-in has no undo, so it runs it.
package com.intellij.openapi.command;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static @NotNull CommandProcessor getInstance() {
    return INSTANCE;
  }

  public void executeCommand(@Nullable Project project, @NotNull Runnable command, @Nullable String name, @Nullable Object groupId) {
    command.run();
  }
}
