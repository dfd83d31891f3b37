// Stand-in for the host IDE API: the base of references: an element, a range in it, and renames done through
// the element's manipulator.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;
  private TextRange myRangeInElement;
  protected boolean mySoft;

  public PsiReferenceBase(@NotNull T element, TextRange rangeInElement, boolean soft) {
    myElement = element;
    myRangeInElement = rangeInElement;
    mySoft = soft;
  }

  public PsiReferenceBase(@NotNull T element, TextRange rangeInElement) {
    this(element, rangeInElement, false);
  }

  public PsiReferenceBase(@NotNull T element, boolean soft) {
    this(element, null, soft);
  }

  public PsiReferenceBase(@NotNull T element) {
    this(element, null, false);
  }

  @Override
  public @NotNull T getElement() {
    return myElement;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    if (myRangeInElement == null) myRangeInElement = ElementManipulators.getValueTextRange(myElement);
    return myRangeInElement;
  }

  public void setRangeInElement(@NotNull TextRange range) {
    myRangeInElement = range;
  }

  public @NotNull String getValue() {
    return getRangeInElement().substring(myElement.getText());
  }

  @Override
  public @NotNull String getCanonicalText() {
    return getValue();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    return ElementManipulators.handleContentChange(myElement, getRangeInElement(), newElementName);
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) {
    // Throws UnsupportedOperationException, while the platform throws IncorrectOperationException
    // when a reference cannot be rebound.
    throw new UnsupportedOperationException("bindToElement is not supported by " + getClass().getName());
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    return element.getManager().areElementsEquivalent(resolve(), element);
  }

  @Override
  public boolean isSoft() {
    return mySoft;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myElement + ", " + getRangeInElement() + ")";
  }

  /** A reference with several targets; resolve() gives the one target when there is exactly one. */
  public abstract static class Poly<T extends PsiElement> extends PsiReferenceBase<T> implements PsiPolyVariantReference {
    public Poly(@NotNull T element) {
      super(element);
    }

    public Poly(@NotNull T element, boolean soft) {
      super(element, soft);
    }

    public Poly(@NotNull T element, TextRange rangeInElement, boolean soft) {
      super(element, rangeInElement, soft);
    }

    @Override
    public @Nullable PsiElement resolve() {
      ResolveResult[] results = multiResolve(false);
      return results.length == 1 ? results[0].getElement() : null;
    }

    @Override
    public boolean isReferenceTo(@NotNull PsiElement element) {
      return Arrays.stream(multiResolve(false))
        .anyMatch(r -> r.isValidResult() && element.getManager().areElementsEquivalent(r.getElement(), element));
    }
  }
}
