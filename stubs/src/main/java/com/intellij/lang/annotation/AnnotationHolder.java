// Stand-in for the host IDE API: collects the annotations of one annotator run.
package com.intellij.lang.annotation;

import org.jetbrains.annotations.NotNull;

public interface AnnotationHolder {
  @NotNull AnnotationBuilder newAnnotation(@NotNull HighlightSeverity severity, @NotNull String message);

  @NotNull AnnotationBuilder newSilentAnnotation(@NotNull HighlightSeverity severity);
}
