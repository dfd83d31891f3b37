// Stand-in for the host IDE API: a live template being filled in an editor: the values its variables got.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TemplateState {
  private final Editor myEditor;
  private final Map<String, String> myValues = new HashMap<>();
  private final List<TemplateEditingAdapter> myListeners = new CopyOnWriteArrayList<>();

  public TemplateState(@NotNull Editor editor) {
    myEditor = editor;
  }

  public @NotNull Editor getEditor() {
    return myEditor;
  }

  public @Nullable TextResult getVariableValue(@NotNull String name) {
    String value = myValues.get(name);
    return value == null ? null : new TextResult(value);
  }

  public void setVariableValue(@NotNull String name, @NotNull String value) {
    myValues.put(name, value);
  }

  public void addTemplateStateListener(@NotNull TemplateEditingAdapter listener) {
    myListeners.add(listener);
  }

  /** The stand-in fills a template at once, so a state handed out is always finished. */
  public boolean isFinished() {
    return true;
  }

  public @NotNull List<TemplateEditingAdapter> getListeners() {
    return myListeners;
  }
}
