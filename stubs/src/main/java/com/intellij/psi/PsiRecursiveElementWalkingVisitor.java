// Stand-in for the host IDE API: a recursive visitor that walks the tree in a loop (no deep recursion) and can stop.
// A visit that calls super.visitElement asks for the element's children to be walked.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor {
  private boolean myWalking;
  private boolean myStopped;
  private boolean myChildrenRequested;
  private PsiElement myCurrent;

  @Override
  public void visitElement(@NotNull PsiElement element) {
    if (myWalking) {
      if (element == myCurrent) myChildrenRequested = true;
      return;
    }
    myWalking = true;
    try {
      walkChildren(element);
    }
    finally {
      myWalking = false;
    }
  }

  private void walkChildren(PsiElement root) {
    PsiElement e = root.getFirstChild();
    while (e != null && !myStopped) {
      myCurrent = e;
      myChildrenRequested = false;
      e.accept(this);
      PsiElement next = myChildrenRequested && !myStopped ? e.getFirstChild() : null;
      while (next == null && e != root) {
        next = e.getNextSibling();
        if (next == null) e = e.getParent();
      }
      e = next;
    }
  }

  public void stopWalking() {
    myStopped = true;
  }
}
