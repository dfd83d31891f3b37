// Stand-in for the host IDE API: supplies the Run icons of the gutter; the launcher's `run` command asks every
// contributor registered for the file's language (`com.intellij.runLineMarkerContributor`) and performs the icon's action.
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Function;

public abstract class RunLineMarkerContributor {
  public abstract @Nullable Info getInfo(@NotNull PsiElement element);

  public static class Info {
    public final @Nullable Icon icon;
    public final AnAction @NotNull [] actions;
    public final @Nullable Function<? super PsiElement, String> tooltipProvider;

    public Info(@Nullable Icon icon, @Nullable Function<? super PsiElement, String> tooltipProvider, AnAction @NotNull ... actions) {
      this.icon = icon;
      this.tooltipProvider = tooltipProvider;
      this.actions = actions;
    }
  }
}
