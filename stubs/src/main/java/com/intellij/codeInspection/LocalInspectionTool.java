// Stand-in for the host IDE API: an inspection run on one file; the launcher's highlighting pass builds its
// visitor and visits every element of the file. Its options are the ones its options pane binds.
package com.intellij.codeInspection;

import com.intellij.codeInspection.options.OptPane;
import com.intellij.codeInspection.options.OptionController;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

public abstract class LocalInspectionTool {
  public abstract @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly);

  /** The inspection's options; none by default. */
  public @NotNull OptPane getOptionsPane() {
    return OptPane.EMPTY;
  }

  /** Reads and writes the options: by default the inspection's fields named as the options. */
  public @NotNull OptionController getOptionController() {
    return OptionController.fieldsOf(this);
  }
}
