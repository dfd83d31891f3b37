// Stand-in for the host IDE API: marks an intention or fix listed before the others.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction {
}
