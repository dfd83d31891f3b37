// Stand-in for the host IDE API: modal dialogs. A password or text input dialog prints its title and message; the
// launcher's `--var NAME=VALUE` whose NAME occurs in them answers it, else the dialog is cancelled (null).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import host.Main;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Locale;
import java.util.Map;

public final class Messages {
  private Messages() { }

  /** An error dialog, printed as `[dialog] TITLE: MESSAGE`. */
  public static void showErrorDialog(@Nullable Project project, @Nls String message, @Nls String title) {
    System.out.println("[dialog] " + title + ": " + message);
  }

  public static @Nullable String showPasswordDialog(@Nullable Project project, @Nls String message, @Nls String title, @Nullable Icon icon) {
    return answer(message, title);
  }

  public static @Nullable String showInputDialog(@Nullable Project project, @Nls String message, @Nls String title, @Nullable Icon icon) {
    return answer(message, title);
  }

  private static @Nullable String answer(@Nls String message, @Nls String title) {
    System.out.println("[dialog] " + title + ": " + message);
    String question = (title + " " + message).toLowerCase(Locale.ROOT);
    for (Map.Entry<String, String> answer : Main.INSTANCE.getOptions().getVars().entrySet()) {
      if (question.contains(answer.getKey().toLowerCase(Locale.ROOT))) return answer.getValue();
    }
    return null;
  }
}
