// Stand-in for the host IDE API: the event an action is performed with: here only the project.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public class AnActionEvent {
  private final Project myProject;

  public AnActionEvent(@Nullable Project project) {
    myProject = project;
  }

  public @Nullable Project getProject() {
    return myProject;
  }
}
