// Stand-in for the host IDE API: makes the highlighter of a file type.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorHighlighterFactory {
  private static final EditorHighlighterFactory INSTANCE = new EditorHighlighterFactory();

  public static @NotNull EditorHighlighterFactory getInstance() {
    return INSTANCE;
  }

  public @NotNull EditorHighlighter createEditorHighlighter(@Nullable Project project, @NotNull FileType fileType) {
    return new EditorHighlighter(fileType);
  }
}
