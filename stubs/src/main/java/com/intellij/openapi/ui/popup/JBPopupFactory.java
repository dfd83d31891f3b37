// Stand-in for the host IDE API: makes popups. A list popup, when shown, prints its title and items
// ("[popup] ...") and answers itself as a human would: the item whose text equals the launcher's
// `--choose TEXT` (else the first whose text contains it, else the first item) is chosen, then the
// step's final runnable runs, and the popup's listeners hear it closed with a choice. Balloons print their text.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.MessageType;
import com.intellij.ui.awt.RelativePoint;
import host.Main;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static @NotNull JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public @NotNull <T> ListPopup createListPopup(@NotNull ListPopupStep<T> step) {
    return new ListPopup() {
      private final List<JBPopupListener> myListeners = new ArrayList<>();

      @Override
      public void showInBestPositionFor(@NotNull Editor editor) {
        show();
      }

      @Override
      public void showUnderneathOf(@NotNull java.awt.Component component) {
        show();
      }

      private void show() {
        choose(step);
        for (JBPopupListener listener : myListeners) listener.onClosed(new LightweightWindowEvent(this, true));
      }

      @Override
      public void addListener(@NotNull JBPopupListener listener) {
        myListeners.add(listener);
      }
    };
  }

  /** A balloon showing [htmlContent]; shown, it prints `[balloon TYPE] TEXT`. */
  public @NotNull BalloonBuilder createHtmlTextBalloonBuilder(@NotNull String htmlContent, @Nullable MessageType messageType,
                                                             @Nullable javax.swing.event.HyperlinkListener listener) {
    return new BalloonBuilder(htmlContent, messageType);
  }

  public @NotNull RelativePoint guessBestPopupLocation(@NotNull com.intellij.openapi.actionSystem.DataContext dataContext) {
    return new RelativePoint();
  }

  private static <T> void choose(@NotNull ListPopupStep<T> step) {
    List<T> values = step.getValues();
    if (values.isEmpty()) return;
    int chosen = choose(step.getTitle(), values.stream().map(step::getTextFor).toArray(String[]::new));
    step.onChosen(values.get(chosen), true);
    Runnable finalRunnable = step.getFinalRunnable();
    if (finalRunnable != null) finalRunnable.run();
  }

  /** Prints the popup and returns the index of the item chosen (see above); -1 for no items. */
  public static int choose(@Nullable String title, @NotNull String @NotNull [] texts) {
    if (texts.length == 0) return -1;
    List<String> choose = Main.INSTANCE.getOptions().getChoose();
    String answer = choose.isEmpty() ? null : choose.get(0);
    int chosen = 0;
    if (answer != null) {
      int contains = -1;
      for (int i = 0; i < texts.length; i++) {
        if (texts[i].equals(answer)) {
          contains = i;
          break;
        }
        if (contains < 0 && texts[i].contains(answer)) contains = i;
      }
      if (contains >= 0) chosen = contains;
    }
    System.out.println("[popup] " + title + ": " + String.join(", ", texts) + " -> " + texts[chosen]);
    return chosen;
  }
}
