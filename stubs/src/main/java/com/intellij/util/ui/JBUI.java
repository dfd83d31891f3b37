// Stand-in for the host IDE API: scaled sizes, borders and fonts of the UI (no scaling here).
package com.intellij.util.ui;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import java.awt.Font;

public final class JBUI {
  private JBUI() { }

  public static int scale(int size) {
    return size;
  }

  public static final class Borders {
    public static Border empty() {
      return new EmptyBorder(0, 0, 0, 0);
    }

    public static Border empty(int topAndBottom, int leftAndRight) {
      return new EmptyBorder(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }

    public static Border empty(int top, int left, int bottom, int right) {
      return new EmptyBorder(top, left, bottom, right);
    }
  }

  public static final class Fonts {
    public static Font toolbarSmallComboBoxFont() {
      return new Font(Font.DIALOG, Font.PLAIN, 11);
    }
  }
}
