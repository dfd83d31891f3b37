// Stand-in for the host IDE API: runs a computation under the read lock (inline, see host.HostApplication), or later
// on a background executor (nonBlocking).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;
import org.jetbrains.annotations.NotNull;

public final class ReadAction {
  private ReadAction() { }

  public static <T> @NotNull NonBlockingReadAction<T> nonBlocking(@NotNull java.util.concurrent.Callable<? extends T> task) {
    return new NonBlockingReadAction<>(task);
  }

  public static <T, E extends Throwable> T compute(@NotNull ThrowableComputable<T, E> action) throws E {
    Object[] result = new Object[1];
    Throwable[] error = new Throwable[1];
    ApplicationManager.getApplication().runReadAction(() -> {
      try {
        result[0] = action.compute();
      }
      catch (Throwable e) {
        error[0] = e;
      }
    });
    if (error[0] != null) {
      @SuppressWarnings("unchecked") E e = (E)error[0];
      throw e;
    }
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }
}
