// Stand-in for the host IDE API: makes a balloon; the balloon, when shown, prints `[balloon TYPE] TEXT`.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.ui.MessageType;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class BalloonBuilder {
  private final String myText;
  private final MessageType myType;

  BalloonBuilder(@NotNull String text, @Nullable MessageType type) {
    myText = text;
    myType = type;
  }

  /**
   * Ignored in this stub, as is setDisposable, so no balloon fades out or is disposed with a
   * parent, as real balloons are.
   */
  public @NotNull BalloonBuilder setFadeoutTime(long fadeoutTime) {
    return this;
  }

  public @NotNull BalloonBuilder setDisposable(@NotNull com.intellij.openapi.Disposable disposable) {
    return this;
  }

  public @NotNull Balloon createBalloon() {
    return new Balloon() {
      @Override
      public void showInCenterOf(@NotNull JComponent component) {
        System.out.println("[balloon " + myType + "] " + myText);
      }

      @Override
      public void show(@NotNull RelativePoint target, @NotNull Position preferredPosition) {
        System.out.println("[balloon " + myType + "] " + myText);
      }

      @Override
      public void revalidate() {
      }

      @Override
      public void hide(boolean ok) {
      }

      @Override
      public void dispose() {
      }
    };
  }
}
