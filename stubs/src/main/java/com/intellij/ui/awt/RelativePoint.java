// Stand-in for the host IDE API: a point on the screen where a popup or balloon is shown (the launcher has no screen).
package com.intellij.ui.awt;

public class RelativePoint {
  public RelativePoint() {
  }

  public RelativePoint(@org.jetbrains.annotations.NotNull java.awt.Component component, @org.jetbrains.annotations.NotNull java.awt.Point point) {
  }
}
