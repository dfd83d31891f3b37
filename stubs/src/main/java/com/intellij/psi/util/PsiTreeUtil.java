// Stand-in for the host IDE API: walking the PSI tree: parents, children, siblings and leaves of given classes.
package com.intellij.psi.util;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SyntaxTraverser;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Walks the PSI tree upward, across siblings, over leaves and through descendants, with the upward
 * walks stopping at the file.
 */
public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  private static boolean instanceOf(PsiElement element, Class<?>[] classes) {
    for (Class<?> c : classes) if (c.isInstance(element)) return true;
    return false;
  }

  // ---- parents --------------------------------------------------------------------------------------------

  @Contract("null, _ -> null")
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  /** The nearest ancestor (or the element itself when not strict) of the class; the search stops at the file. */
  @Contract("null, _, _ -> null")
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    if (element == null) return null;
    PsiElement e = strict ? (element instanceof PsiFile ? null : element.getParent()) : element;
    while (e != null && !aClass.isInstance(e)) {
      if (e instanceof PsiFile) return null;
      e = e.getParent();
    }
    return aClass.cast(e);
  }

  /** Like getParentOfType, but stops (returning null) at an ancestor of one of the stop classes. */
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict,
                                                                   Class<? extends PsiElement> @NotNull ... stopAt) {
    if (element == null) return null;
    PsiElement e = strict ? element.getParent() : element;
    while (e != null && !aClass.isInstance(e)) {
      if (e instanceof PsiFile || instanceOf(e, stopAt)) return null;
      e = e.getParent();
    }
    return aClass.cast(e);
  }

  @SafeVarargs
  public static <T extends PsiElement> @Nullable T getParentOfType(@Nullable PsiElement element, Class<? extends T> @NotNull ... classes) {
    if (element == null) return null;
    for (PsiElement e = element.getParent(); e != null; e = e.getParent()) {
      if (instanceOf(e, classes)) {
        @SuppressWarnings("unchecked") T result = (T)e;
        return result;
      }
      if (e instanceof PsiFile) return null;
    }
    return null;
  }

  @SafeVarargs
  public static <T extends PsiElement> @Nullable T getNonStrictParentOfType(@Nullable PsiElement element, Class<? extends T> @NotNull ... classes) {
    for (PsiElement e = element; e != null; e = e.getParent()) {
      if (instanceOf(e, classes)) {
        @SuppressWarnings("unchecked") T result = (T)e;
        return result;
      }
      if (e instanceof PsiFile) return null;
    }
    return null;
  }

  public static @Nullable PsiElement findFirstParent(@Nullable PsiElement element, Condition<? super PsiElement> condition) {
    return findFirstParent(element, false, condition);
  }

  public static @Nullable PsiElement findFirstParent(@Nullable PsiElement element, boolean strict, Condition<? super PsiElement> condition) {
    for (PsiElement e = strict && element != null ? element.getParent() : element; e != null; e = e.getParent()) {
      if (condition.value(e)) return e;
      if (e instanceof PsiFile) return null;
    }
    return null;
  }

  public static boolean isAncestor(@Nullable PsiElement ancestor, @NotNull PsiElement element, boolean strict) {
    if (ancestor == null) return false;
    for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (e == ancestor) return true;
      if (e instanceof PsiFile) return false;
    }
    return false;
  }

  public static @Nullable PsiElement findCommonParent(@Nullable PsiElement element1, @Nullable PsiElement element2) {
    if (element1 == null || element2 == null) return null;
    for (PsiElement e = element1; e != null; e = e.getParent()) {
      if (isAncestor(e, element2, false)) return e;
      if (e instanceof PsiFile) return null;
    }
    return null;
  }

  // ---- children -------------------------------------------------------------------------------------------

  /** The direct children of the class, or null when there are none. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T @Nullable [] getChildrenOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    List<T> list = getChildrenOfTypeAsList(element, aClass);
    return list.isEmpty() ? null : list.toArray((T[])Array.newInstance(aClass, list.size()));
  }

  public static <T extends PsiElement> @NotNull List<T> getChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  /**
   * This stub always reads PSI children, unlike the IDE, which walks the element's stub children
   * when a stub exists and falls back to the PSI only otherwise.
   */
  public static <T extends PsiElement> @NotNull List<T> getStubChildrenOfTypeAsList(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    return getChildrenOfTypeAsList(element, aClass);
  }

  public static <T extends PsiElement> @Nullable T getChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  /** The first descendant of the class, in document order (the element itself excluded). */
  public static <T extends PsiElement> @Nullable T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass) {
    return findChildOfAnyType(element, true, aClass);
  }

  public static <T extends PsiElement> @Nullable T findChildOfType(@Nullable PsiElement element, @NotNull Class<T> aClass, boolean strict) {
    return findChildOfAnyType(element, strict, aClass);
  }

  @SafeVarargs
  public static <T extends PsiElement> @Nullable T findChildOfAnyType(@Nullable PsiElement element, boolean strict, Class<? extends T> @NotNull ... classes) {
    if (element == null) return null;
    List<T> found = new ArrayList<>(1);
    collect(element, strict, classes, found, true);
    return found.isEmpty() ? null : found.get(0);
  }

  /** All descendants of the class, in document order (the element itself excluded). */
  public static <T extends PsiElement> @NotNull Collection<T> findChildrenOfType(@Nullable PsiElement element, @NotNull Class<? extends T> aClass) {
    return findChildrenOfAnyType(element, true, aClass);
  }

  @SafeVarargs
  public static <T extends PsiElement> @NotNull Collection<T> findChildrenOfAnyType(@Nullable PsiElement element, Class<? extends T> @NotNull ... classes) {
    return findChildrenOfAnyType(element, true, classes);
  }

  @SafeVarargs
  public static <T extends PsiElement> @NotNull Collection<T> findChildrenOfAnyType(@Nullable PsiElement element, boolean strict,
                                                                                    Class<? extends T> @NotNull ... classes) {
    List<T> result = new ArrayList<>();
    if (element != null) collect(element, strict, classes, result, false);
    return result;
  }

  @SafeVarargs
  public static <T extends PsiElement> @NotNull Collection<T> collectElementsOfType(@Nullable PsiElement element, Class<T> @NotNull ... classes) {
    return findChildrenOfAnyType(element, false, classes);
  }

  public static PsiElement @NotNull [] collectElements(@Nullable PsiElement element, @NotNull Condition<? super PsiElement> filter) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement e : SyntaxTraverser.psiTraverser(element)) if (filter.value(e)) result.add(e);
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  @SuppressWarnings("unchecked")
  private static <T> boolean collect(PsiElement root, boolean strict, Class<?>[] classes, List<T> out, boolean firstOnly) {
    for (PsiElement e : SyntaxTraverser.psiTraverser(root)) {
      if (strict && e == root) continue;
      if (instanceOf(e, classes)) {
        out.add((T)e);
        if (firstOnly) return true;
      }
    }
    return false;
  }

  public static boolean hasErrorElements(@NotNull PsiElement element) {
    return findChildOfAnyType(element, false, PsiErrorElement.class) != null;
  }

  // ---- siblings -------------------------------------------------------------------------------------------

  public static <T extends PsiElement> @Nullable T getPrevSiblingOfType(@Nullable PsiElement sibling, @NotNull Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement e = sibling.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
    }
    return null;
  }

  public static <T extends PsiElement> @Nullable T getNextSiblingOfType(@Nullable PsiElement sibling, @NotNull Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement e = sibling.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
    }
    return null;
  }

  @SafeVarargs
  public static @Nullable PsiElement skipSiblingsForward(@Nullable PsiElement element, Class<? extends PsiElement> @NotNull ... elementClasses) {
    if (element == null) return null;
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (!instanceOf(e, elementClasses)) return e;
    }
    return null;
  }

  @SafeVarargs
  public static @Nullable PsiElement skipSiblingsBackward(@Nullable PsiElement element, Class<? extends PsiElement> @NotNull ... elementClasses) {
    if (element == null) return null;
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (!instanceOf(e, elementClasses)) return e;
    }
    return null;
  }

  public static @Nullable PsiElement skipWhitespacesForward(@Nullable PsiElement element) {
    return skipSiblingsForward(element, PsiWhiteSpace.class);
  }

  public static @Nullable PsiElement skipWhitespacesBackward(@Nullable PsiElement element) {
    return skipSiblingsBackward(element, PsiWhiteSpace.class);
  }

  public static @Nullable PsiElement skipWhitespacesAndCommentsForward(@Nullable PsiElement element) {
    return skipSiblingsForward(element, PsiWhiteSpace.class, PsiComment.class);
  }

  public static @Nullable PsiElement skipWhitespacesAndCommentsBackward(@Nullable PsiElement element) {
    return skipSiblingsBackward(element, PsiWhiteSpace.class, PsiComment.class);
  }

  // ---- leaves ---------------------------------------------------------------------------------------------

  public static @NotNull PsiElement getDeepestFirst(@NotNull PsiElement element) {
    PsiElement e = element;
    while (e.getFirstChild() != null) e = e.getFirstChild();
    return e;
  }

  public static @NotNull PsiElement getDeepestLast(@NotNull PsiElement element) {
    PsiElement e = element;
    while (e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  public static @Nullable PsiElement firstChild(@Nullable PsiElement element) {
    return element == null ? null : getDeepestFirst(element);
  }

  public static @Nullable PsiElement lastChild(@Nullable PsiElement element) {
    return element == null ? null : getDeepestLast(element);
  }

  /** The next leaf in the file (the first leaf after the element's end). */
  public static @Nullable PsiElement nextLeaf(@NotNull PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      PsiElement next = e.getNextSibling();
      if (next != null) return getDeepestFirst(next);
    }
    return null;
  }

  public static @Nullable PsiElement prevLeaf(@NotNull PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      PsiElement prev = e.getPrevSibling();
      if (prev != null) return getDeepestLast(prev);
    }
    return null;
  }

  /** The next leaf that is not white space and not empty. */
  public static @Nullable PsiElement nextVisibleLeaf(@NotNull PsiElement element) {
    // Skips only PsiWhiteSpace and zero-length leaves, unlike the IDE, which skips any leaf whose
    // text is empty or all spaces, so a blank leaf of another class is returned here;
    // prevVisibleLeaf does the same.
    PsiElement leaf = nextLeaf(element);
    while (leaf != null && (leaf instanceof PsiWhiteSpace || leaf.getTextLength() == 0)) leaf = nextLeaf(leaf);
    return leaf;
  }

  public static @Nullable PsiElement prevVisibleLeaf(@NotNull PsiElement element) {
    PsiElement leaf = prevLeaf(element);
    while (leaf != null && (leaf instanceof PsiWhiteSpace || leaf.getTextLength() == 0)) leaf = prevLeaf(leaf);
    return leaf;
  }
}
