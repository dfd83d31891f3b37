// Stand-in for the host IDE API: an editor with its Swing parts.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface EditorEx extends Editor {
  @NotNull JComponent getComponent();
}
