// Stand-in for the host IDE API: a panel shown above a file's editor: a text, action links, and whatever its subclass
// adds (a toolbar). It answers data keys for the actions performed in it; `executeAction` performs a registered action
// there. The launcher's `notifications` command prints it and clicks its links and actions.
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.fileEditor.FileEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;

public class EditorNotificationPanel extends JPanel implements DataProvider {
  protected final JPanel myLinksPanel = new JPanel();
  private final JLabel myLabel = new JLabel();

  public EditorNotificationPanel(@Nullable FileEditor fileEditor, @Nullable Color background) {
    super(new BorderLayout());
    add(myLabel, BorderLayout.CENTER);
    add(myLinksPanel, BorderLayout.EAST);
  }

  public EditorNotificationPanel(@Nullable FileEditor fileEditor) {
    this(fileEditor, null);
  }

  public void setText(@NotNull String text) {
    myLabel.setText(text);
  }

  public @NotNull String getText() {
    return myLabel.getText();
  }

  public @NotNull HyperlinkLabel createActionLabel(@NotNull String text, @NotNull Runnable action) {
    HyperlinkLabel label = new HyperlinkLabel(text, action);
    myLinksPanel.add(label);
    return label;
  }

  protected @NotNull String getActionPlace() {
    return "EditorNotificationPanel";
  }

  /** Performs the registered action [actionId] with this panel's data context. */
  protected void executeAction(@NotNull String actionId) {
    AnAction action = ActionManager.getInstance().getAction(actionId);
    if (action != null) action.actionPerformed(new AnActionEvent(null, DataManager.getInstance().getDataContext(this)));
  }

  @Override
  public @Nullable Object getData(@NotNull String dataId) {
    return null;
  }
}
