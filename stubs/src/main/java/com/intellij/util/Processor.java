// Stand-in for the host IDE API: consumes items until it returns false.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
