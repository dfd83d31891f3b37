// Stand-in for the host IDE API: the painter of a gutter icon; here only where the icon sits in the gutter.
package com.intellij.openapi.editor.markup;

public abstract class GutterIconRenderer {
  public enum Alignment {
    LEFT, RIGHT, CENTER
  }
}
