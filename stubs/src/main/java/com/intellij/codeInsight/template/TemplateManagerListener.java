// Stand-in for the host IDE API: told on the project's message bus when a live template starts.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;
import org.jetbrains.annotations.NotNull;

public interface TemplateManagerListener {
  void templateStarted(@NotNull TemplateState state);
}
