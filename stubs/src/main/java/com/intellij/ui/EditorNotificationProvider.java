// Stand-in for the host IDE API: makes the panels shown above a file's editor (`editorNotificationProvider`
// extensions); the launcher's `notifications` command asks each one.
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.function.Function;

public interface EditorNotificationProvider {
  Function<? super FileEditor, ? extends JComponent> CONST_NULL = fileEditor -> null;

  @Nullable Function<? super FileEditor, ? extends JComponent> collectNotificationData(@NotNull Project project, @NotNull VirtualFile file);
}
