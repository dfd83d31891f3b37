// Stand-in for the host IDE API: the location of one PSI element.
package com.intellij.execution;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PsiLocation<E extends PsiElement> extends Location<E> {
  private final E myElement;

  public PsiLocation(@NotNull E element) {
    myElement = element;
  }

  @Override
  public @NotNull E getPsiElement() {
    return myElement;
  }

  @Override
  public @NotNull Project getProject() {
    return myElement.getProject();
  }

  @Override
  public <T extends PsiElement> @NotNull Iterator<Location<T>> getAncestors(Class<T> ancestorClass, boolean strict) {
    List<Location<T>> ancestors = new ArrayList<>();
    for (T element = PsiTreeUtil.getParentOfType(myElement, ancestorClass, strict); element != null;
         element = PsiTreeUtil.getParentOfType(element, ancestorClass, true)) {
      ancestors.add(new PsiLocation<>(element));
    }
    return ancestors.iterator();
  }

  @Override
  public @Nullable Module getModule() {
    // Always null here, whereas the IDE's location finds the module that holds the element.
    return null;
  }
}
