// Stand-in for the host IDE API: the scrolled part of an editor; the stand-in's editors show their whole text.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import org.jetbrains.annotations.NotNull;

import java.awt.Rectangle;

public interface ScrollingModel {
  default @NotNull Rectangle getVisibleArea() {
    return new Rectangle(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  default void addVisibleAreaListener(@NotNull VisibleAreaListener listener, @NotNull Disposable disposable) {
  }
}
