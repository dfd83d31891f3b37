// Stand-in for the host IDE API: the live template context of JSON files.
package com.intellij.json.liveTemplates;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.json.psi.JsonFile;
import org.jetbrains.annotations.NotNull;

public class JsonContextType extends TemplateContextType {
  public JsonContextType() {
    super("JSON");
  }

  @Override
  public boolean isInContext(@NotNull TemplateActionContext templateActionContext) {
    return templateActionContext.getFile() instanceof JsonFile;
  }
}
