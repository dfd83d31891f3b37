// Stand-in for the host IDE API: told when an editor scrolls (the stand-in's editors never do).
package com.intellij.openapi.editor.event;

public interface VisibleAreaListener {
  void visibleAreaChanged(Object e);
}
