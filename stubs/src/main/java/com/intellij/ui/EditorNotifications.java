// Stand-in for the host IDE API: refreshes the panels above editors. Each launcher command asks the providers anew, so
// there is nothing to refresh.
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class EditorNotifications {
  private static final EditorNotifications INSTANCE = new EditorNotifications();

  public static @NotNull EditorNotifications getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public void updateAllNotifications() {
  }
}
