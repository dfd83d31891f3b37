// Stand-in for the host IDE API: a group of actions. Performing a group that is not performed itself shows its
// children as a popup; the launcher's `--choose TEXT` picks one (else the first), which is then performed.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.ui.popup.JBPopupFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;

public abstract class ActionGroup extends AnAction {
  public abstract @NotNull AnAction @NotNull [] getChildren(@Nullable AnActionEvent e);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    AnAction[] children = getChildren(e);
    if (children.length == 0) return;
    String[] texts = Arrays.stream(children).map(child -> {
      child.update(e);
      return String.valueOf(child.getTemplatePresentation().getText());
    }).toArray(String[]::new);
    int chosen = JBPopupFactory.choose(getTemplatePresentation().getText(), texts);
    if (chosen >= 0) children[chosen].actionPerformed(e);
  }
}
