// Stand-in for the host IDE API: a plain colour of a colour settings page (the plug-in offers none).
package com.intellij.openapi.options.colors;

public final class ColorDescriptor {
  public static final ColorDescriptor[] EMPTY_ARRAY = new ColorDescriptor[0];

  private ColorDescriptor() {
  }
}
