// Stand-in for the host IDE API: the selection of an editor. The launcher's editors select nothing, so removing the
// selection leaves the text and caret as they are.
package com.intellij.openapi.editor;

public interface SelectionModel {
  default void removeSelection() {
  }
}
