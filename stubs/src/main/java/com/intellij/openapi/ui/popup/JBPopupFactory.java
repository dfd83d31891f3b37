// Stand-in for the host IDE API: makes popups. A list popup, when shown, prints its title and items
// ("[popup] ...") and answers itself as a human would: the item whose text equals the launcher's
// `--choose TEXT` (else the first whose text contains it, else the first item) is chosen, then the
// step's final runnable runs, and the popup's listeners hear it closed with a choice.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import host.Main;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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
        choose(step);
        for (JBPopupListener listener : myListeners) listener.onClosed(new LightweightWindowEvent(this, true));
      }

      @Override
      public void addListener(@NotNull JBPopupListener listener) {
        myListeners.add(listener);
      }
    };
  }

  private static <T> void choose(@NotNull ListPopupStep<T> step) {
    List<T> values = step.getValues();
    if (values.isEmpty()) return;
    List<String> choose = Main.INSTANCE.getOptions().getChoose();
    String answer = choose.isEmpty() ? null : choose.get(0);
    T chosen = values.get(0);
    if (answer != null) {
      T contains = null;
      for (T value : values) {
        String text = step.getTextFor(value);
        if (text.equals(answer)) {
          contains = value;
          break;
        }
        if (contains == null && text.contains(answer)) contains = value;
      }
      if (contains != null) chosen = contains;
    }
    System.out.println("[popup] " + step.getTitle() + ": " +
                       values.stream().map(step::getTextFor).collect(Collectors.joining(", ")) +
                       " -> " + step.getTextFor(chosen));
    step.onChosen(chosen, true);
    Runnable finalRunnable = step.getFinalRunnable();
    if (finalRunnable != null) finalRunnable.run();
  }
}
