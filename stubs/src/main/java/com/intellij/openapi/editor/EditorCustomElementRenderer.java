// Stand-in for the host IDE API: draws an inlay of an editor.
package com.intellij.openapi.editor;

public interface EditorCustomElementRenderer {
}
