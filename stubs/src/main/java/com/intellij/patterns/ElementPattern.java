// Stand-in for the host IDE API: a condition on an object, most often a PSI element.
package com.intellij.patterns;

import org.jetbrains.annotations.Nullable;

public interface ElementPattern<T> {
  boolean accepts(@Nullable Object o);
}
