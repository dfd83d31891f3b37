// Stand-in for the host IDE API: a notification balloon. `notify` prints it to standard output as
// `[balloon TYPE] title: content`.
package com.intellij.notification;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Notification {
  private final String myGroupId;
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;

  public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content, @NotNull NotificationType type) {
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
  }

  public void notify(@Nullable Project project) {
    synchronized (System.out) {
      System.out.println("[balloon " + myType + "] " + myTitle + ": " + myContent);
      System.out.flush();
    }
  }
}
