// Stand-in for the host IDE API: a file template: its name and text. `#[[$NAME$]]#` in the text is a live template
// variable, filled when the file is made (see CreateFileFromTemplateAction).
package com.intellij.ide.fileTemplates;

import org.jetbrains.annotations.NotNull;

public class FileTemplate {
  private final String myName;
  private final String myText;

  public FileTemplate(@NotNull String name, @NotNull String text) {
    myName = name;
    myText = text;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull String getText() {
    return myText;
  }
}
