// Stand-in for the host IDE API: finds the manipulator registered for an element's class
// (the descriptor's <lang.elementManipulator forClass=... implementationClass=...> calls register).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one static map from class to manipulator, filled by register, where a later call for the
 * same class replaces the earlier one. A lookup climbs from the element's own class through its
 * superclasses, checking each class's interfaces depth-first.
 */
public final class ElementManipulators {
  private static final Map<Class<?>, ElementManipulator<?>> ourManipulators = new ConcurrentHashMap<>();

  private ElementManipulators() {
  }

  public static void register(@NotNull Class<?> forClass, @NotNull ElementManipulator<?> manipulator) {
    ourManipulators.put(forClass, manipulator);
  }

  /** The manipulator registered for the nearest class or interface of the element. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> @Nullable ElementManipulator<T> getManipulator(@NotNull T element) {
    for (Class<?> c = element.getClass(); c != null; c = c.getSuperclass()) {
      ElementManipulator<?> m = find(c);
      if (m != null) return (ElementManipulator<T>)m;
    }
    return null;
  }

  private static ElementManipulator<?> find(Class<?> c) {
    ElementManipulator<?> m = ourManipulators.get(c);
    if (m != null) return m;
    for (Class<?> i : c.getInterfaces()) {
      m = find(i);
      if (m != null) return m;
    }
    return null;
  }

  public static <T extends PsiElement> @NotNull ElementManipulator<T> getNotNullManipulator(@NotNull T element) {
    ElementManipulator<T> manipulator = getManipulator(element);
    if (manipulator == null) throw new IllegalStateException("No element manipulator for " + element.getClass().getName());
    return manipulator;
  }

  public static <T extends PsiElement> T handleContentChange(@NotNull T element, String newContent) {
    return getNotNullManipulator(element).handleContentChange(element, newContent);
  }

  public static <T extends PsiElement> T handleContentChange(@NotNull T element, @NotNull TextRange range, String newContent) {
    return getNotNullManipulator(element).handleContentChange(element, range, newContent);
  }

  public static @NotNull TextRange getValueTextRange(@NotNull PsiElement element) {
    ElementManipulator<PsiElement> manipulator = getManipulator(element);
    return manipulator == null ? TextRange.from(0, element.getTextLength()) : manipulator.getRangeInElement(element);
  }

  public static @NotNull String getValueText(@NotNull PsiElement element) {
    return getValueTextRange(element).substring(element.getText());
  }
}
