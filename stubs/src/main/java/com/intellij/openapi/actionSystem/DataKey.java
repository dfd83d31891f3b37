// Stand-in for the host IDE API: a typed key of a data context.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataKey<T> {
  private final String myName;

  private DataKey(@NotNull String name) {
    myName = name;
  }

  public static <T> @NotNull DataKey<T> create(@NotNull String name) {
    return new DataKey<>(name);
  }

  public @NotNull String getName() {
    return myName;
  }

  public boolean is(@NotNull String dataId) {
    return myName.equals(dataId);
  }

  public @Nullable T getData(@NotNull DataContext dataContext) {
    return dataContext.getData(this);
  }
}
