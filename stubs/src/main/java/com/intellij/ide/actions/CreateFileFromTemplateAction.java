// Stand-in for the host IDE API: makes a file from a file template. The file is made empty in the folder, opened, and
// the template's text goes in as a live template whose `#[[$NAME$]]#` variables start with the given values (else
// their own names).
package com.intellij.ide.actions;

import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateFileFromTemplateAction {
  private static final Pattern LIVE_VARIABLE = Pattern.compile("#\\[\\[\\$(\\w+)\\$]]#");

  /**
   * Unlike the IDE, this stub ignores openFile and always opens the new file in an editor, and it
   * ignores defaultTemplateProperty.
   */
  public static @Nullable PsiFile createFileFromTemplate(@Nullable String name, @NotNull FileTemplate template, @NotNull PsiDirectory dir,
                                                         @Nullable String defaultTemplateProperty, boolean openFile,
                                                         @NotNull Map<String, String> liveTemplateDefaultValues) {
    VirtualFile file;
    try {
      file = dir.getVirtualFile().createChildData(null, name != null ? name : template.getName());
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    PsiFile psiFile = PsiManager.getInstance(dir.getProject()).findFile(file);
    TemplateImpl liveTemplate = new TemplateImpl(template.getName(), "");
    Matcher matcher = LIVE_VARIABLE.matcher(template.getText());
    StringBuilder text = new StringBuilder();
    while (matcher.find()) {
      String variable = matcher.group(1);
      if (liveTemplate.getVariables().stream().noneMatch(v -> v.getName().equals(variable))) {
        liveTemplate.addVariable(variable, "\"" + liveTemplateDefaultValues.getOrDefault(variable, variable) + "\"", null, true);
      }
      matcher.appendReplacement(text, Matcher.quoteReplacement("$" + variable + "$"));
    }
    matcher.appendTail(text);
    liveTemplate.setString(text.toString());
    TextEditor editor = (TextEditor)FileEditorManager.getInstance(dir.getProject()).openFile(file, true)[0];
    TemplateManager.getInstance(dir.getProject()).startTemplate(editor.getEditor(), liveTemplate);
    return psiFile;
  }
}
