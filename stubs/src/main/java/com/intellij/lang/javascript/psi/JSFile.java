// Stand-in for the host IDE API: a JavaScript file.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;

public interface JSFile extends PsiFile {
}
