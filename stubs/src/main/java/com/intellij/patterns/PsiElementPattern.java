// Stand-in for the host IDE API: a pattern on PSI elements: the element's class, its name, its parents and its file.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.function.Predicate;

public class PsiElementPattern<T extends PsiElement> implements ElementPattern<T> {
  private final Predicate<Object> myCondition;

  PsiElementPattern(Predicate<Object> condition) {
    myCondition = condition;
  }

  @Override
  public boolean accepts(@Nullable Object o) {
    return myCondition.test(o);
  }

  private PsiElementPattern<T> and(Predicate<PsiElement> condition) {
    return new PsiElementPattern<>(o -> accepts(o) && condition.test((PsiElement)o));
  }

  /** The element is named one of [names]. */
  public PsiElementPattern<T> withName(String... names) {
    return and(e -> {
      String name = e instanceof PsiFile file ? file.getName() : e instanceof PsiNamedElement named ? named.getName() : null;
      return Arrays.asList(names).contains(name);
    });
  }

  public PsiElementPattern<T> withParent(ElementPattern<?> pattern) {
    return withSuperParent(1, pattern);
  }

  /** The parent [level] steps up matches [pattern]. */
  public PsiElementPattern<T> withSuperParent(int level, ElementPattern<?> pattern) {
    return and(e -> {
      PsiElement parent = e;
      for (int i = 0; i < level && parent != null; i++) parent = parent.getParent();
      return parent != null && pattern.accepts(parent);
    });
  }

  /** The element or one of its parents matches [pattern]. */
  public PsiElementPattern<T> inside(ElementPattern<?> pattern) {
    return and(e -> {
      for (PsiElement parent = e; parent != null; parent = parent.getParent()) {
        if (pattern.accepts(parent)) return true;
      }
      return false;
    });
  }

  public PsiElementPattern<T> inFile(ElementPattern<?> pattern) {
    return and(e -> pattern.accepts(e.getContainingFile()));
  }
}
