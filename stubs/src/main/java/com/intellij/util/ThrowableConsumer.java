// Stand-in for the host IDE API: a consumer whose body may throw the checked exception E.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableConsumer<Param, E extends Throwable> {
  void consume(Param param) throws E;
}
