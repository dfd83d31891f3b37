// Stand-in for the host IDE API: a popup showing a list step.
package com.intellij.openapi.ui.popup;

public interface ListPopup extends JBPopup {
}
