// Stand-in for the host IDE API: walks the tokens an editor's highlighter found, from the one at an offset.
package com.intellij.openapi.editor.highlighter;

import com.intellij.psi.tree.IElementType;

public interface HighlighterIterator {
  IElementType getTokenType();

  int getStart();

  int getEnd();

  void advance();

  boolean atEnd();
}
