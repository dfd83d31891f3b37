// Stand-in for the host IDE API: an inner node of the syntax tree. Its PSI is made on demand by the parser
// definition of its language. Every edit is reported to the file's root, which keeps the document in step.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CompositeElement extends TreeElement {
  TreeElement myFirstChild;
  TreeElement myLastChild;
  private int myCachedLength = -1;
  private PsiElement myPsi;

  public CompositeElement(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public TreeElement getFirstChildNode() {
    return myFirstChild;
  }

  @Override
  public TreeElement getLastChildNode() {
    return myLastChild;
  }

  @Override
  void appendText(StringBuilder sb) {
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) child.appendText(sb);
  }

  @Override
  public int getTextLength() {
    if (myCachedLength < 0) {
      int length = 0;
      for (TreeElement child = myFirstChild; child != null; child = child.myNext) length += child.getTextLength();
      myCachedLength = length;
    }
    return myCachedLength;
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(EMPTY_ARRAY);
  }

  @Override
  public ASTNode findChildByType(@NotNull IElementType type) {
    return findChildByType(type, null);
  }

  @Override
  public ASTNode findChildByType(@NotNull IElementType type, @Nullable ASTNode anchor) {
    for (ASTNode child = anchor == null ? myFirstChild : anchor; child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  @Override
  public ASTNode findChildByType(@NotNull TokenSet types) {
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      if (types.contains(child.getElementType())) return child;
    }
    return null;
  }

  @Override
  public ASTNode findLeafElementAt(int offset) {
    if (offset < 0) return null;
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      int length = child.getTextLength();
      if (offset < length) return child.findLeafElementAt(offset);
      offset -= length;
    }
    return null;
  }

  @Override
  public PsiElement getPsi() {
    if (myPsi == null) myPsi = createPsi();
    return myPsi;
  }

  public void setPsi(PsiElement psi) {
    myPsi = psi;
  }

  protected PsiElement createPsi() {
    if (getElementType() == TokenType.ERROR_ELEMENT) return new PsiErrorElementImpl(this);
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getElementType().getLanguage());
    if (definition == null && getTreeRoot() instanceof FileElement root && root.getPsi() instanceof PsiFile file) {
      definition = LanguageParserDefinitions.INSTANCE.forLanguage(file.getLanguage());
    }
    return definition != null ? definition.createElement(this) : new ASTWrapperPsiElement(this);
  }

  // ---- edits -------------------------------------------------------------------------------------------

  /** Runs an edit of this node's children and reports the changed part of the text to the file. */
  private void edit(Runnable edit) {
    // Nothing here checks for a write action, unlike the IDE, which throws when the tree of a
    // physical file is changed outside one.
    TreeElement root = getTreeRoot();
    int start = root instanceof FileElement ? getStartOffset() : 0;
    String oldText = root instanceof FileElement ? getText() : null;
    edit.run();
    for (CompositeElement e = this; e != null; e = e.myParent) e.myCachedLength = -1;
    if (root instanceof FileElement fileElement) {
      String newText = getText();
      int prefix = 0;
      int max = Math.min(oldText.length(), newText.length());
      while (prefix < max && oldText.charAt(prefix) == newText.charAt(prefix)) prefix++;
      int suffix = 0;
      while (suffix < max - prefix
             && oldText.charAt(oldText.length() - 1 - suffix) == newText.charAt(newText.length() - 1 - suffix)) suffix++;
      fileElement.textChanged(start + prefix, start + oldText.length() - suffix, newText.substring(prefix, newText.length() - suffix));
    }
  }

  private void link(TreeElement child, TreeElement anchorBefore) {
    child.myRemoved = false;
    child.myParent = this;
    if (anchorBefore == null) {
      child.myPrev = myLastChild;
      child.myNext = null;
      if (myLastChild != null) myLastChild.myNext = child; else myFirstChild = child;
      myLastChild = child;
    }
    else {
      child.myNext = anchorBefore;
      child.myPrev = anchorBefore.myPrev;
      if (anchorBefore.myPrev != null) anchorBefore.myPrev.myNext = child; else myFirstChild = child;
      anchorBefore.myPrev = child;
    }
  }

  private void unlink(TreeElement child) {
    if (child.myPrev != null) child.myPrev.myNext = child.myNext; else myFirstChild = child.myNext;
    if (child.myNext != null) child.myNext.myPrev = child.myPrev; else myLastChild = child.myPrev;
    child.myParent = null;
    child.myNext = child.myPrev = null;
    child.myRemoved = true;
  }

  /**
   * Takes the children of [fresh], a parse of this node's new text, keeping the nodes of the parts that did not change
   * (their PSI stays valid, as after an incremental reparse): equal nodes at both ends are kept, then nodes of one
   * type at the ends of the changed part are kept and merged in turn; the rest is replaced.
   */
  public void merge(@NotNull CompositeElement fresh) {
    List<TreeElement> olds = new ArrayList<>();
    List<TreeElement> news = new ArrayList<>();
    for (TreeElement e = myFirstChild; e != null; e = e.myNext) olds.add(e);
    for (TreeElement e = fresh.myFirstChild; e != null; e = e.myNext) news.add(e);
    int start = 0;
    int oldEnd = olds.size();
    int newEnd = news.size();
    while (start < oldEnd && start < newEnd && equal(olds.get(start), news.get(start))) start++;
    while (oldEnd > start && newEnd > start && equal(olds.get(oldEnd - 1), news.get(newEnd - 1))) { oldEnd--; newEnd--; }
    while (start < oldEnd && start < newEnd && mergeable(olds.get(start), news.get(start))) start++;
    while (oldEnd > start && newEnd > start && mergeable(olds.get(oldEnd - 1), news.get(newEnd - 1))) { oldEnd--; newEnd--; }
    TreeElement anchor = oldEnd < olds.size() ? olds.get(oldEnd) : null;
    for (int i = start; i < oldEnd; i++) unlink(olds.get(i));
    for (int i = start; i < newEnd; i++) link(news.get(i), anchor);
    myCachedLength = -1;
  }

  private static boolean equal(TreeElement old, TreeElement fresh) {
    return old.getElementType() == fresh.getElementType() && old.getClass() == fresh.getClass() && old.getText().equals(fresh.getText());
  }

  /** Merges [fresh] into [old] if both are composites of one type. */
  private static boolean mergeable(TreeElement old, TreeElement fresh) {
    if (!(old instanceof CompositeElement composite) || !(fresh instanceof CompositeElement) || old.getElementType() != fresh.getElementType()) return false;
    composite.merge((CompositeElement)fresh);
    return true;
  }

  /** Adds a child while the tree is being built: no change is reported. */
  public void rawAddChild(@NotNull TreeElement child) {
    link(child, null);
    myCachedLength = -1;
  }

  @Override
  public void addChild(@NotNull ASTNode child) {
    addChild(child, null);
  }

  @Override
  public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    if (((TreeElement)child).myParent != null) ((TreeElement)child).myParent.removeChild(child);
    edit(() -> link((TreeElement)child, (TreeElement)anchorBefore));
  }

  @Override
  public void addLeaf(@NotNull IElementType leafType, @NotNull CharSequence leafText, @Nullable ASTNode anchorBefore) {
    addChild(new LeafPsiElement(leafType, leafText), anchorBefore);
  }

  @Override
  public void addChildren(@NotNull ASTNode firstChild, @Nullable ASTNode firstChildToNotAdd, @Nullable ASTNode anchorBefore) {
    List<TreeElement> moved = new ArrayList<>();
    for (ASTNode e = firstChild; e != null && e != firstChildToNotAdd; e = e.getTreeNext()) moved.add((TreeElement)e);
    CompositeElement oldParent = ((TreeElement)firstChild).myParent;
    if (oldParent != null) oldParent.removeRange(firstChild, firstChildToNotAdd);
    edit(() -> {
      for (TreeElement e : moved) link(e, (TreeElement)anchorBefore);
    });
  }

  @Override
  public void removeChild(@NotNull ASTNode child) {
    edit(() -> unlink((TreeElement)child));
  }

  @Override
  public void removeRange(@NotNull ASTNode firstNodeToRemove, @Nullable ASTNode firstNodeToKeep) {
    edit(() -> {
      TreeElement e = (TreeElement)firstNodeToRemove;
      while (e != null && e != firstNodeToKeep) {
        TreeElement next = e.myNext;
        unlink(e);
        e = next;
      }
    });
  }

  @Override
  public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    if (((TreeElement)newChild).myParent != null) ((TreeElement)newChild).myParent.removeChild(newChild);
    edit(() -> {
      TreeElement next = ((TreeElement)oldChild).myNext;
      unlink((TreeElement)oldChild);
      link((TreeElement)newChild, next);
    });
  }

  @Override
  public void replaceAllChildrenToChildrenOf(@NotNull ASTNode anotherParent) {
    List<TreeElement> moved = new ArrayList<>();
    for (ASTNode e = anotherParent.getFirstChildNode(); e != null; e = e.getTreeNext()) moved.add((TreeElement)e);
    if (!moved.isEmpty()) anotherParent.removeRange(moved.get(0), null);
    edit(() -> {
      while (myFirstChild != null) unlink(myFirstChild);
      for (TreeElement e : moved) link(e, null);
    });
  }

  @Override
  public @NotNull CompositeElement copyElement() {
    CompositeElement copy = new CompositeElement(getElementType());
    copy.putUserData(PsiErrorElementImpl.ERROR_DESCRIPTION, getUserData(PsiErrorElementImpl.ERROR_DESCRIPTION));
    copyChildrenTo(copy);
    return copy;
  }

  void copyChildrenTo(CompositeElement copy) {
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) copy.rawAddChild(child.copyElement());
  }
}
