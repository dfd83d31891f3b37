// Stand-in for the host IDE API: a toolbar of actions.
package com.intellij.openapi.actionSystem;

import java.awt.Dimension;

public interface ActionToolbar {
  Dimension NAVBAR_MINIMUM_BUTTON_SIZE = new Dimension(20, 20);
}
