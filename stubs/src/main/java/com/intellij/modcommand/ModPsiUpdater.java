// Stand-in for the host IDE API: what a mod-command fix may do besides editing PSI. The stand-in
// edits the real file, so the updater only records the caret it is asked to move to.
package com.intellij.modcommand;

public interface ModPsiUpdater {
  void moveCaretTo(int offset);
}
