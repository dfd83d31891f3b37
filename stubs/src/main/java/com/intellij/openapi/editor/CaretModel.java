// Stand-in for the host IDE API: the caret of an editor, an offset into its document.
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();

  void moveToOffset(int offset);
}
