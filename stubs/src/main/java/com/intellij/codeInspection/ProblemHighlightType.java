// Stand-in for the host IDE API: how a problem is shown; the highlighting pass maps it to a severity.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  /** The severity of the inspection's `level`. */
  GENERIC_ERROR_OR_WARNING,
  WARNING,
  INFORMATION
}
