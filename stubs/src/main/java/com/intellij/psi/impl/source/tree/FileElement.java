// Stand-in for the host IDE API: the root node of a file's syntax tree; it passes text changes on to its file.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class FileElement extends CompositeElement {
  private PsiFileImpl myFile;

  public FileElement(@NotNull IElementType type) {
    super(type);
  }

  public void setFile(PsiFileImpl file) {
    myFile = file;
    setPsi(file);
  }

  @Override
  public PsiElement getPsi() {
    return myFile != null ? myFile : super.getPsi();
  }

  /** Whether this is still the current tree of its file (a reparse or a dropped file detaches it). */
  boolean isAttached() {
    return myFile == null || myFile.isValid() && myFile.getTreeElementIfParsed() == this;
  }

  void textChanged(int start, int oldEnd, String newText) {
    if (myFile != null) myFile.treeTextChanged(start, oldEnd, newText);
  }

  @Override
  public @NotNull FileElement copyElement() {
    FileElement copy = new FileElement(getElementType());
    copyChildrenTo(copy);
    return copy;
  }
}
