// Stand-in for the host IDE API: how an action is shown: its text and whether it is enabled.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.Nullable;

public class Presentation {
  private String myText;
  private boolean myEnabled = true;

  /** Not annotated, as callers read it as the text an action is shown with. */
  public String getText() {
    return myText;
  }

  public void setText(@Nullable String text) {
    myText = text;
  }

  private boolean myPopupGroup;

  /** A group that is performed when chosen, besides showing its children; not kept, as the launcher performs any
   *  item it lists. */
  public void setPerformGroup(boolean performGroup) {
  }

  public void setPopupGroup(boolean popupGroup) {
    myPopupGroup = popupGroup;
  }

  public boolean isPopupGroup() {
    return myPopupGroup;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  /** The launcher shows actions by their text only, so the icon is not kept. */
  public void setIcon(@Nullable javax.swing.Icon icon) {
  }
}
