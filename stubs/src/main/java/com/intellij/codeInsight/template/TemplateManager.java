// Stand-in for the host IDE API: runs live templates in an editor. The stand-in fills the template at once, as a
// person who takes every suggestion would: each variable gets the launcher's `--var NAME=VALUE` answer, else its
// expression (a quoted text, a macro call `name()` of a registered `liveTemplateMacro`, or an Expression), else its
// default value; the listeners hear the moves from variable to variable and the end; the text goes in at the caret.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.codeInsight.template.impl.Variable;
import com.intellij.codeInsight.template.macro.MacroBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.util.messages.Topic;
import host.Descriptor;
import host.Main;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;

public class TemplateManager {
  public static final Topic<TemplateManagerListener> TEMPLATE_STARTED_TOPIC = Topic.create("TEMPLATE_STARTED", TemplateManagerListener.class);

  private final Project myProject;

  private TemplateManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull TemplateManager getInstance(@NotNull Project project) {
    return new TemplateManager(project);
  }

  public void startTemplate(@NotNull Editor editor, @NotNull Template template) {
    startTemplate(editor, template, null);
  }

  public void startTemplate(@NotNull Editor editor, @NotNull Template template, @Nullable TemplateEditingAdapter listener) {
    startTemplate(editor, template, true, Map.of(), listener);
  }

  /** As above; [predefinedVariableValues] come before the launcher's answers. */
  public void startTemplate(@NotNull Editor editor, @NotNull Template template, boolean inSeparateCommand,
                            @NotNull Map<String, String> predefinedVariableValues, @Nullable TemplateEditingAdapter listener) {
    TemplateState state = new TemplateState(editor);
    myProject.getMessageBus().syncPublisher(TEMPLATE_STARTED_TOPIC).templateStarted(state);
    if (listener != null) state.addTemplateStateListener(listener);
    PsiDocumentManager.getInstance(myProject).commitDocument(editor.getDocument());
    int start = editor.getCaretModel().getOffset();
    Map<String, String> answers = Main.INSTANCE.getOptions().getVars();
    String text = template.getString().replace("$END$", "").replace("$SELECTION$", "");
    List<Variable> variables = template.getVariables();
    for (Variable variable : variables) {
      String value = predefinedVariableValues.getOrDefault(variable.getName(), answers.get(variable.getName()));
      if (value == null) value = evaluate(variable, new ExpressionContext(myProject, editor, start));
      state.setVariableValue(variable.getName(), value);
      text = text.replace("$" + variable.getName() + "$", value);
    }
    for (int i = 0; i < variables.size(); i++) {
      for (TemplateEditingAdapter l : state.getListeners()) l.currentVariableChanged(state, template, i, i + 1);
    }
    editor.getDocument().insertString(start, text);
    editor.getCaretModel().moveToOffset(start + text.length());
    PsiDocumentManager.getInstance(myProject).commitDocument(editor.getDocument());
    for (TemplateEditingAdapter l : state.getListeners()) l.templateFinished(template, false);
  }

  /** The value of a variable: the launcher's `--var` answer, else what its [expression] gives. */
  static @NotNull String answer(@NotNull String name, @NotNull Expression expression) {
    String value = Main.INSTANCE.getOptions().getVars().get(name);
    return value != null ? value : expression.getText();
  }

  private static @NotNull String evaluate(@NotNull Variable variable, @NotNull ExpressionContext context) {
    if (variable.getExpression() != null) return variable.getExpression().getText();
    String value = evaluate(variable.getExpressionString(), context);
    if (value == null) value = evaluate(variable.getDefaultValueString(), context);
    return value != null ? value : "";
  }

  private static @Nullable String evaluate(@NotNull String expression, @NotNull ExpressionContext context) {
    String text = expression.trim();
    if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) return text.substring(1, text.length() - 1);
    if (text.endsWith("()")) {
      for (Object macro : Descriptor.INSTANCE.extensions("com.intellij.liveTemplateMacro")) {
        if (macro instanceof MacroBase base && base.getName().equals(text.substring(0, text.length() - 2))) {
          Result result = base.calculateResult(new Expression[0], context);
          return result == null ? base.getDefaultValue() : result.toString();
        }
      }
    }
    return null;
  }
}
