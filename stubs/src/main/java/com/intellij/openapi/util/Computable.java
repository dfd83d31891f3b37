// Stand-in for the host IDE API: a computation with a result.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Computable<T> {
  T compute();
}
