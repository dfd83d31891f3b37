// Stand-in for the host IDE API: one highlight of a range in a file.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.modcommand.ModCommandAction;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Holds one highlighted range, its severity, description, forced attributes key and fixes, all set
 * once in the constructor; the fixes list is kept as passed.
 */
public final class HighlightInfo {
  public final int startOffset;
  public final int endOffset;
  public final @NotNull HighlightSeverity severity;
  public final @Nullable String description;
  public final @Nullable TextAttributesKey forcedTextAttributesKey;
  /** The fixes offered with this highlight: mod-command actions or quick fixes. */
  public final @NotNull List<Object> fixes;

  public HighlightInfo(int startOffset, int endOffset, @NotNull HighlightSeverity severity, @Nullable String description,
                       @Nullable TextAttributesKey key, @NotNull List<Object> fixes) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.severity = severity;
    this.description = description;
    this.forcedTextAttributesKey = key;
    this.fixes = fixes;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  public @NotNull HighlightSeverity getSeverity() {
    return severity;
  }

  public @Nullable String getDescription() {
    return description;
  }
}
