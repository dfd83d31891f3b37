// Stand-in for the host IDE API: the template manager's editor state. The stand-in fills templates at once, so no
// editor has a template going on.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TemplateManagerImpl {
  private TemplateManagerImpl() { }

  public static @Nullable TemplateState getTemplateState(@NotNull Editor editor) {
    return null;
  }
}
