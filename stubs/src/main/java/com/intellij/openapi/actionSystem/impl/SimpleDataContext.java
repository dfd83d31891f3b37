// Stand-in for the host IDE API: data contexts made from given data.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.DataContext;

public final class SimpleDataContext {
  public static final DataContext EMPTY_CONTEXT = dataId -> null;

  private SimpleDataContext() {
  }
}
