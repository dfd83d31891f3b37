// Stand-in for the host IDE API: the PSI of an error node the parser left, with its message.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import org.jetbrains.annotations.NotNull;

public class PsiErrorElementImpl extends ASTWrapperPsiElement implements PsiErrorElement {
  /** The message an error node carries, put there by the PsiBuilder. */
  public static final Key<String> ERROR_DESCRIPTION = Key.create("error.description");

  public PsiErrorElementImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull String getErrorDescription() {
    String description = getNode().getUserData(ERROR_DESCRIPTION);
    return description == null ? "" : description;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitErrorElement(this);
  }

  @Override
  public String toString() {
    return "PsiErrorElement:" + getErrorDescription();
  }
}
