// Stand-in for the host IDE API: an icon that draws nothing, of a given size.
package com.intellij.util.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class EmptyIcon implements Icon {
  public static final Icon ICON_13 = new EmptyIcon(13);

  private final int mySize;

  private EmptyIcon(int size) {
    mySize = size;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
  }

  @Override
  public int getIconWidth() {
    return mySize;
  }

  @Override
  public int getIconHeight() {
    return mySize;
  }
}
