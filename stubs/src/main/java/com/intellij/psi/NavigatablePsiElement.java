// Stand-in for the host IDE API: a PSI element one can navigate to (navigation is on PsiElement here).
package com.intellij.psi;

public interface NavigatablePsiElement extends PsiElement {
}
