// Stand-in for the host IDE API: what an editor shows besides its text.
package com.intellij.openapi.editor;

/**
 * This is a class here, while the IDE's EditorSettings is an interface; these setters only store
 * flags.
 */
public class EditorSettings {
  private boolean myLineNumbersShown = true;
  private boolean myGutterIconsShown = true;
  private boolean myShowIntentionBulb = true;
  private boolean myCaretInsideTabs = true;

  public boolean isLineNumbersShown() { return myLineNumbersShown; }

  public void setLineNumbersShown(boolean value) { myLineNumbersShown = value; }

  public boolean isGutterIconsShown() { return myGutterIconsShown; }

  public void setGutterIconsShown(boolean value) { myGutterIconsShown = value; }

  public boolean isShowIntentionBulb() { return myShowIntentionBulb; }

  public void setShowIntentionBulb(boolean value) { myShowIntentionBulb = value; }

  public boolean isCaretInsideTabs() { return myCaretInsideTabs; }

  public void setCaretInsideTabs(boolean value) { myCaretInsideTabs = value; }
}
