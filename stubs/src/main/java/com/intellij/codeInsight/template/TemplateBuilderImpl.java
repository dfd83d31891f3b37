// Stand-in for the host IDE API: a live template over ranges of an element's text. Running it fills each range at
// once with its variable's value, as TemplateManager does: the launcher's `--var NAME=VALUE`, else the expression.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TemplateBuilderImpl {
  private record Replacement(TextRange range, String name, Expression expression) { }

  private final PsiElement myContainer;
  private final List<Replacement> myReplacements = new ArrayList<>();

  public TemplateBuilderImpl(@NotNull PsiElement container) {
    myContainer = container;
  }

  public void replaceElement(@NotNull PsiElement element, @NotNull TextRange rangeWithinElement, @NotNull String varName,
                             @NotNull Expression expression, boolean alwaysStopAt) {
    myReplacements.add(new Replacement(rangeWithinElement.shiftRight(element.getTextRange().getStartOffset()), varName, expression));
  }

  public void run(@NotNull Editor editor, boolean inline) {
    myReplacements.sort(Comparator.comparingInt((Replacement r) -> r.range().getStartOffset()).reversed());
    for (Replacement r : myReplacements) {
      editor.getDocument().replaceString(r.range().getStartOffset(), r.range().getEndOffset(), TemplateManager.answer(r.name(), r.expression()));
    }
    PsiDocumentManager.getInstance(myContainer.getProject()).commitDocument(editor.getDocument());
  }
}
