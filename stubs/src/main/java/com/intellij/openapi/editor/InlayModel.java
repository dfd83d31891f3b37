// Stand-in for the host IDE API: the inlays of an editor.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InlayModel {
  <T extends EditorCustomElementRenderer> @Nullable Inlay<T> addInlineElement(int offset, @NotNull T renderer);
}
