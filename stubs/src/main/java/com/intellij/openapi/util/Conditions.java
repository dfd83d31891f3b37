// Stand-in for the host IDE API: ready-made predicates.
package com.intellij.openapi.util;

public final class Conditions {
  private Conditions() { }

  public static <T> Condition<T> alwaysTrue() {
    return t -> true;
  }
}
