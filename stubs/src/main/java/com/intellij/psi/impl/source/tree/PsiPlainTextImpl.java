// Stand-in for the host IDE API: the text of a file that has no parser; the URLs in it are web references.
package com.intellij.psi.impl.source.tree;

import com.intellij.openapi.paths.WebReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PsiPlainTextImpl extends LeafPsiElement {
  public PsiPlainTextImpl(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type, text);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    return WebReference.findIn(this);
  }
}
