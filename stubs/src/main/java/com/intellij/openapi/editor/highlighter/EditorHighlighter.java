// Stand-in for the host IDE API: colours an editor's text by the lexer of a file type.
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.Nullable;

public class EditorHighlighter {
  private final FileType myFileType;

  public EditorHighlighter(@Nullable FileType fileType) {
    myFileType = fileType;
  }

  public @Nullable FileType getFileType() {
    return myFileType;
  }
}
