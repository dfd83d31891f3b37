// Stand-in for the host IDE API: shared empty arrays.
package com.intellij.util;

public final class ArrayUtil {
  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

  private ArrayUtil() {
  }
}
