// Stand-in for the host IDE API: a view that shows folders (the project view); actions create files in its folder.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;
import org.jetbrains.annotations.NotNull;

public interface IdeView {
  PsiDirectory @NotNull [] getDirectories();
}
