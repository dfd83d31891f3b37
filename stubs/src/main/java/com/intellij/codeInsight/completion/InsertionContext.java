// Stand-in for the host IDE API: the file and document a completion item was inserted into, and the
// offset where the inserted lookup string ends.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public class InsertionContext {
  private final PsiFile myFile;
  private final Document myDocument;
  private final int myTailOffset;

  public InsertionContext(@NotNull PsiFile file, @NotNull Document document, int tailOffset) {
    myFile = file;
    myDocument = document;
    myTailOffset = tailOffset;
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public @NotNull Document getDocument() {
    return myDocument;
  }

  public int getTailOffset() {
    return myTailOffset;
  }
}
