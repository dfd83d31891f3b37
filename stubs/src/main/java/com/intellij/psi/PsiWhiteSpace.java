// Stand-in for the host IDE API: a white-space element.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
