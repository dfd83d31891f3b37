// Stand-in for the host IDE API: a JSON value (object, array or literal). Going to it prints `[navigate] PATH LINE:COL`.
package com.intellij.json.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface JsonValue extends PsiElement, Navigatable {
  @Override
  default void navigate(boolean requestFocus) {
    PsiFile file = getContainingFile();
    Document document = PsiDocumentManager.getInstance(getProject()).getDocument(file);
    int offset = getTextRange().getStartOffset();
    int line = document.getLineNumber(offset);
    System.out.println("[navigate] " + file.getVirtualFile().getPresentableUrl() + " " + (line + 1) + ":" + (offset - document.getLineStartOffset(line) + 1));
  }
}
