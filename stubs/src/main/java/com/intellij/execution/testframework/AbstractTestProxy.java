// Stand-in for the host IDE API: a node of a test results tree.
package com.intellij.execution.testframework;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public abstract class AbstractTestProxy {
  /** This node and all nodes below it, in tree order. */
  public abstract @NotNull List<? extends AbstractTestProxy> getAllTests();
}
