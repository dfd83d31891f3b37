// Stand-in for the host IDE API: the disposable tree; disposing a parent disposes its registered children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();

  private Disposer() {
  }

  public static @NotNull Disposable newDisposable() {
    return () -> { };
  }

  public static @NotNull Disposable newDisposable(@NotNull String debugName) {
    return newDisposable();
  }

  public static synchronized void register(@NotNull Disposable parent, @NotNull Disposable child) {
    ourChildren.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
  }

  /**
   * Unlike the real Disposer, a child disposed on its own stays listed under its parent here, and
   * is disposed again with it.
   */
  public static void dispose(@NotNull Disposable disposable) {
    List<Disposable> children;
    synchronized (Disposer.class) {
      children = ourChildren.remove(disposable);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) dispose(children.get(i));
    }
    disposable.dispose();
  }
}
