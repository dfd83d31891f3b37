// Stand-in for the host IDE API: the data an action is performed with, by key.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DataContext {
  @Nullable Object getData(@NotNull String dataId);

  @SuppressWarnings("unchecked")
  default <T> @Nullable T getData(@NotNull DataKey<T> key) {
    return (T)getData(key.getName());
  }
}
