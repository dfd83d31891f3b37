// Stand-in for the host IDE API: an element of the PSI tree. The default methods work from getNode(), so a
// wrapper over an AST node only has to supply the node; offsets, text, traversal and edits all come from the tree.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.tree.CompositeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  ASTNode getNode();

  default @NotNull Project getProject() {
    PsiFile file = getContainingFile();
    if (file == null) throw new IllegalStateException("Element is not in a file: " + this);
    return file.getProject();
  }

  default @NotNull Language getLanguage() {
    return getNode().getElementType().getLanguage();
  }

  default PsiManager getManager() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getManager();
  }

  /** The composite (non-leaf) children. */
  default PsiElement @NotNull [] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child instanceof CompositeElement) result.add(child.getPsi());
    }
    return result.toArray(EMPTY_ARRAY);
  }

  default PsiElement getParent() {
    ASTNode parent = getNode().getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  default PsiElement getFirstChild() {
    ASTNode child = getNode().getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getLastChild() {
    ASTNode child = getNode().getLastChildNode();
    return child == null ? null : child.getPsi();
  }

  default PsiElement getNextSibling() {
    ASTNode next = getNode().getTreeNext();
    return next == null ? null : next.getPsi();
  }

  default PsiElement getPrevSibling() {
    ASTNode prev = getNode().getTreePrev();
    return prev == null ? null : prev.getPsi();
  }

  default PsiFile getContainingFile() {
    ASTNode root = getNode();
    while (root.getTreeParent() != null) root = root.getTreeParent();
    return root.getPsi() instanceof PsiFile file ? file : null;
  }

  default TextRange getTextRange() {
    return getNode().getTextRange();
  }

  default int getStartOffsetInParent() {
    return getNode().getStartOffsetInParent();
  }

  default int getTextLength() {
    return getNode().getTextLength();
  }

  /** The offset of the element's "name" in the file; the start of the element unless overridden. */
  default int getTextOffset() {
    return getNode().getStartOffset();
  }

  /** The leaf at the given offset, counted from the start of this element. */
  default @Nullable PsiElement findElementAt(int offset) {
    ASTNode leaf = getNode().findLeafElementAt(offset);
    return leaf == null ? null : leaf.getPsi();
  }

  default String getText() {
    return getNode().getText();
  }

  default char @NotNull [] textToCharArray() {
    return getText().toCharArray();
  }

  default boolean textMatches(@NotNull CharSequence text) {
    return getText().contentEquals(text);
  }

  default boolean textMatches(@NotNull PsiElement element) {
    return getText().equals(element.getText());
  }

  default boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  default void acceptChildren(@NotNull PsiElementVisitor visitor) {
    PsiElement child = getFirstChild();
    while (child != null) {
      PsiElement next = child.getNextSibling();
      child.accept(visitor);
      child = next;
    }
  }

  /** A detached deep copy of this element. */
  default PsiElement copy() {
    return getNode().copyElement().getPsi();
  }

  default PsiElement add(@NotNull PsiElement element) {
    return addBefore(element, null);
  }

  /** Adds a copy of element before anchor (at the end when anchor is null); returns the added copy. */
  default PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy, anchor == null ? null : anchor.getNode());
    return copy.getPsi();
  }

  /** Adds a copy of element after anchor (at the start when anchor is null); returns the added copy. */
  default PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy, anchor == null ? getNode().getFirstChildNode() : anchor.getNode().getTreeNext());
    return copy.getPsi();
  }

  default PsiElement addRange(PsiElement first, PsiElement last) {
    return addRangeBefore(first, last, null);
  }

  /** Adds copies of the siblings first..last (inclusive) before anchor; returns the first added copy. */
  default PsiElement addRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, @Nullable PsiElement anchor) {
    ASTNode before = anchor == null ? null : anchor.getNode();
    PsiElement result = null;
    for (PsiElement e = first; e != null; e = e.getNextSibling()) {
      ASTNode copy = e.getNode().copyElement();
      getNode().addChild(copy, before);
      if (result == null) result = copy.getPsi();
      if (e == last) break;
    }
    return result;
  }

  /** Adds copies of the siblings first..last (inclusive) after anchor; returns the first added copy. */
  default PsiElement addRangeAfter(@NotNull PsiElement first, @NotNull PsiElement last, @Nullable PsiElement anchor) {
    ASTNode next = anchor == null ? getNode().getFirstChildNode() : anchor.getNode().getTreeNext();
    if (next == null) return addRangeBefore(first, last, null);
    return addRangeBefore(first, last, next.getPsi());
  }

  default void delete() {
    ASTNode parent = getNode().getTreeParent();
    if (parent == null) throw new IllegalStateException("Cannot delete a root element: " + this);
    parent.removeChild(getNode());
  }

  /** Deletes the children first..last (inclusive). */
  default void deleteChildRange(@NotNull PsiElement first, @NotNull PsiElement last) {
    getNode().removeRange(first.getNode(), last.getNode().getTreeNext());
  }

  /** Puts a copy of newElement in place of this element; returns the copy. */
  default PsiElement replace(@NotNull PsiElement newElement) {
    ASTNode parent = getNode().getTreeParent();
    if (parent == null) throw new IllegalStateException("Cannot replace a root element: " + this);
    ASTNode copy = newElement.getNode().copyElement();
    parent.replaceChild(getNode(), copy);
    return copy.getPsi();
  }

  boolean isValid();

  default boolean isWritable() {
    PsiFile file = getContainingFile();
    return file == null || file == this || file.isWritable();
  }

  default @Nullable PsiReference getReference() {
    return null;
  }

  default PsiReference @NotNull [] getReferences() {
    PsiReference ref = getReference();
    return ref == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{ref};
  }

  default @NotNull PsiElement getNavigationElement() {
    return this;
  }

  default PsiElement getOriginalElement() {
    return this;
  }

  default boolean isPhysical() {
    PsiFile file = getContainingFile();
    return file != null && file != this && file.isPhysical();
  }

  default PsiElement getContext() {
    return getParent();
  }

  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  /** Navigation has no editor to move here: it prints the target as FILE:LINE:COL (1-based). */
  default void navigate(boolean requestFocus) {
    PsiElement target = getNavigationElement();
    PsiFile file = target.getContainingFile();
    VirtualFile vFile = file == null ? null : file.getVirtualFile();
    String where = vFile == null ? String.valueOf(target) : vFile.getPath();
    Document document = file == null ? null : PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    if (document != null) {
      int offset = target.getTextOffset();
      int line = document.getLineNumber(offset);
      where += ":" + (line + 1) + ":" + (offset - document.getLineStartOffset(line) + 1);
    }
    System.out.println("[navigate] " + where);
  }

  default boolean canNavigate() {
    return true;
  }

  default boolean canNavigateToSource() {
    return true;
  }
}
