// Stand-in for the host IDE API: a JavaScript expression (of those the stand-in's parser marks: calls, their
// callees and arguments).
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSExpression extends PsiElement {
}
