// Stand-in for the host IDE API: an action shown as a combo box in a toolbar. Its button's popup is the group that
// createPopupActionGroup makes; the launcher lists that group's items and performs the one clicked.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import javax.swing.JComponent;

public abstract class ComboBoxAction extends AnAction {
  private boolean mySmallVariant;

  protected abstract @NotNull DefaultActionGroup createPopupActionGroup(@NotNull JComponent button);

  public boolean isSmallVariant() {
    return mySmallVariant;
  }

  public void setSmallVariant(boolean smallVariant) {
    mySmallVariant = smallVariant;
  }

  protected boolean shouldShowDisabledActions() {
    return false;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }

  public @NotNull JComponent createCustomComponent(@NotNull Presentation presentation, @NotNull String place) {
    return createComboBoxButton(presentation);
  }

  protected @NotNull ComboBoxButton createComboBoxButton(@NotNull Presentation presentation) {
    return new ComboBoxButton(presentation);
  }

  public class ComboBoxButton extends JButton {
    public ComboBoxButton(@NotNull Presentation presentation) {
      super(presentation.getText());
    }

    /** The items the button's popup shows. */
    public @NotNull DefaultActionGroup getPopupGroup() {
      return createPopupActionGroup(this);
    }
  }
}
