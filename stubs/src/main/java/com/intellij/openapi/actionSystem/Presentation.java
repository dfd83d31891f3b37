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

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }
}
