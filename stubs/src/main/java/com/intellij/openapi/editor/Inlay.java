// Stand-in for the host IDE API: an element shown inside an editor's text, drawn by its renderer.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface Inlay<T extends EditorCustomElementRenderer> {
  @NotNull T getRenderer();
}
