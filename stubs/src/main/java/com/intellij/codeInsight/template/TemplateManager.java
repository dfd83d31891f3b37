// Stand-in for the host IDE API: runs live templates in an editor. The stand-in has no template session: each
// variable gets the launcher's `--var NAME=VALUE` answer, else the text of its expression, and the text goes in at the
// caret.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import host.Main;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

public class TemplateManager {
  private static final TemplateManager INSTANCE = new TemplateManager();

  public static @NotNull TemplateManager getInstance(@NotNull Project project) {
    return INSTANCE;
  }

  public void startTemplate(@NotNull Editor editor, @NotNull Template template) {
    String text = template.getString().replace("$END$", "").replace("$SELECTION$", "");
    Map<String, String> answers = Main.INSTANCE.getOptions().getVars();
    for (Map.Entry<String, Expression> variable : template.getVariables().entrySet()) {
      text = text.replace("$" + variable.getKey() + "$", answers.getOrDefault(variable.getKey(), variable.getValue().getText()));
    }
    editor.getDocument().insertString(editor.getCaretModel().getOffset(), text);
  }
}
