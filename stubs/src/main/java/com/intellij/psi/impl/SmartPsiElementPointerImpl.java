// Stand-in for the host IDE API: a smart pointer. It keeps the element and its range in the file, moved along
// with text changes; once the element is gone (reparse, replace), it finds the element of the same class that
// now covers that range.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartPsiElementPointerImpl<E extends PsiElement> implements SmartPsiElementPointer<E> {
  private E myElement;
  private final PsiFile myFile;
  private final Project myProject;
  private int myStart;
  private int myEnd;

  public SmartPsiElementPointerImpl(@NotNull E element) {
    myElement = element;
    myFile = element.getContainingFile();
    myProject = element.getProject();
    if (myFile instanceof PsiFileImpl file && element != myFile) {
      myStart = element.getTextRange().getStartOffset();
      myEnd = element.getTextRange().getEndOffset();
      file.addPointer(this);
    }
  }

  public synchronized void textChanged(int start, int oldEnd, int newLength) {
    int delta = newLength - (oldEnd - start);
    if (myStart >= oldEnd) myStart += delta;
    else if (myStart > start) myStart = start;
    if (myEnd >= oldEnd) myEnd += delta;
    else if (myEnd > start) myEnd = Math.max(myStart, start + newLength);
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized @Nullable E getElement() {
    if (myElement.isValid()) return myElement;
    // A pointer to a file whose file has gone invalid gives null here, while the platform finds
    // the file again from its virtual file.
    if (myFile == null || !myFile.isValid() || myElement == myFile) return null;
    PsiElement fallback = null;
    for (PsiElement e = myFile.findElementAt(myStart); e != null && e != myFile; e = e.getParent()) {
      if (e.getTextRange().getStartOffset() != myStart || !myElement.getClass().isInstance(e)) continue;
      if (e.getTextRange().getEndOffset() == myEnd) {
        fallback = e;
        break;
      }
      if (fallback == null) fallback = e;
    }
    if (fallback != null) myElement = (E)fallback;
    return (E)fallback;
  }

  @Override
  public @Nullable PsiFile getContainingFile() {
    return myFile;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myFile == null ? null : myFile.getViewProvider().getVirtualFile();
  }
}
