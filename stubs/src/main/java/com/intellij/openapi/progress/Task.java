// Stand-in for the host IDE API: a task run under a progress indicator; Backgroundable ones run on a pool thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
  private final @Nullable Project myProject;
  private final @NotNull String myTitle;

  protected Task(@Nullable Project project, @NotNull String title) {
    myProject = project;
    myTitle = title;
  }

  public abstract void run(@NotNull ProgressIndicator indicator);

  public @Nullable Project getProject() {
    return myProject;
  }

  public @NotNull String getTitle() {
    return myTitle;
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(@Nullable Project project, @NotNull String title) {
      super(project, title);
    }

    public Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
      super(project, title);
    }
  }
}
