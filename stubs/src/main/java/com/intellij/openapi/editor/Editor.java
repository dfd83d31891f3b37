// Stand-in for the host IDE API: a text editor showing one document, with a caret. The launcher makes one
// (host.HostEditor) over the file and position a command names.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Editor {
  @NotNull Document getDocument();

  @NotNull CaretModel getCaretModel();

  @Nullable Project getProject();
}
