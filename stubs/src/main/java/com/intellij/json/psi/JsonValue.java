// Stand-in for the host IDE API: a JSON value (object, array or literal).
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonValue extends PsiElement {
}
