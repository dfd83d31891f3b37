// Stand-in for the host IDE API: a suite or test of a test results tree built from test-runner service messages;
// a failed test keeps its message, a test its location hint.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.testframework.AbstractTestProxy;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SMTestProxy extends AbstractTestProxy {
  private final SMTestProxy myParent;
  private final String myLocationUrl;
  private final List<SMTestProxy> myChildren = new ArrayList<>();
  private String myErrorMessage;

  public SMTestProxy(@NotNull String name, @Nullable SMTestProxy parent, @Nullable String locationUrl) {
    myParent = parent;
    myLocationUrl = locationUrl;
    if (parent != null) parent.myChildren.add(this);
  }

  public @Nullable SMTestProxy getParent() {
    return myParent;
  }

  /** Where the test is written (its location hint), if known. */
  public @Nullable String getLocationUrl() {
    return myLocationUrl;
  }

  public @Nullable String getErrorMessage() {
    return myErrorMessage;
  }

  public void setTestFailed(@NotNull String message) {
    myErrorMessage = message;
  }

  @Override
  public @NotNull List<SMTestProxy> getAllTests() {
    List<SMTestProxy> result = new ArrayList<>();
    result.add(this);
    for (SMTestProxy child : myChildren) result.addAll(child.getAllTests());
    return result;
  }

  public static class SMRootTestProxy extends SMTestProxy {
    public SMRootTestProxy() {
      super("[root]", null, null);
    }
  }
}
