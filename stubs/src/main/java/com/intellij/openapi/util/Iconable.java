// Stand-in for the host IDE API: flags for the icon an element shows.
package com.intellij.openapi.util;

public interface Iconable {
  int ICON_FLAG_VISIBILITY = 0x0001;

  javax.swing.Icon getIcon(int flags);
}
