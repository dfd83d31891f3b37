// Stand-in for the host IDE API: a manipulator whose value is the element's whole text unless told otherwise.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractElementManipulator<T extends PsiElement> implements ElementManipulator<T> {
  @Override
  public T handleContentChange(@NotNull T element, String newContent) {
    return handleContentChange(element, getRangeInElement(element), newContent);
  }

  @Override
  public @NotNull TextRange getRangeInElement(@NotNull T element) {
    return TextRange.from(0, element.getTextLength());
  }
}
