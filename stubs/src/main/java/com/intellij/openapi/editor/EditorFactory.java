// Stand-in for the host IDE API: makes and releases editors (see EditorFactoryImpl).
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.EditorFactoryImpl;
import org.jetbrains.annotations.NotNull;

public abstract class EditorFactory {
  public static @NotNull EditorFactory getInstance() {
    return EditorFactoryImpl.INSTANCE;
  }

  public abstract @NotNull Editor createEditor(@NotNull Document document);

  public abstract void releaseEditor(@NotNull Editor editor);
}
