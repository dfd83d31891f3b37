// Stand-in for the host IDE API: the editor factory. It keeps the editors it made until they are released, so the
// launcher can show a viewer's text (the Request tab of a run).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorFactoryImpl extends EditorFactory {
  public static final EditorFactoryImpl INSTANCE = new EditorFactoryImpl();

  private final List<EditorImpl> myEditors = new CopyOnWriteArrayList<>();

  public @NotNull Document createDocument(boolean allowUpdatesWithoutWriteAction) {
    return new DocumentImpl("");
  }

  @Override
  public @NotNull Editor createEditor(@NotNull Document document) {
    EditorImpl editor = new EditorImpl(document, null);
    myEditors.add(editor);
    return editor;
  }

  @Override
  public void releaseEditor(@NotNull Editor editor) {
    myEditors.remove(editor);
  }

  /** The editors made and not yet released, in order. */
  public @NotNull List<EditorImpl> getEditors() {
    return myEditors;
  }
}
