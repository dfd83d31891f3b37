// Stand-in for the host IDE API: the test results view of a test-runner console: the tree under its root.
package com.intellij.execution.testframework.sm.runner.ui;

import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import org.jetbrains.annotations.NotNull;

public class SMTestRunnerResultsForm {
  private final SMTestProxy.SMRootTestProxy myRoot = new SMTestProxy.SMRootTestProxy();

  public @NotNull SMTestProxy.SMRootTestProxy getRoot() {
    return myRoot;
  }
}
