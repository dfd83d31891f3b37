// Stand-in for the host IDE API: the event an action is performed with: the project, the data context, the input event
// of a click (if any) and the presentation to update.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnActionEvent {
  private final Project myProject;
  private final DataContext myDataContext;
  private final java.awt.event.InputEvent myInputEvent;
  private final Presentation myPresentation = new Presentation();

  public AnActionEvent(@Nullable Project project) {
    this(project, dataId -> null);
  }

  public AnActionEvent(@Nullable Project project, @NotNull DataContext dataContext) {
    this(project, dataContext, null);
  }

  public AnActionEvent(@Nullable Project project, @NotNull DataContext dataContext, @Nullable java.awt.event.InputEvent inputEvent) {
    myProject = project != null ? project : (Project)dataContext.getData(CommonDataKeys.PROJECT.getName());
    myDataContext = dataContext;
    myInputEvent = inputEvent;
  }

  public static @NotNull AnActionEvent createFromDataContext(@NotNull String place, @Nullable Presentation presentation,
                                                             @NotNull DataContext dataContext) {
    return new AnActionEvent(null, dataContext);
  }

  public @NotNull DataContext getDataContext() {
    return myDataContext;
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  /** The mouse or key event that performed the action: a toolbar click has one, an action the launcher performs by id not. */
  public @Nullable java.awt.event.InputEvent getInputEvent() {
    return myInputEvent;
  }

  public @NotNull Presentation getPresentation() {
    return myPresentation;
  }

  public <T> @Nullable T getData(@NotNull DataKey<T> key) {
    return myDataContext.getData(key);
  }
}
