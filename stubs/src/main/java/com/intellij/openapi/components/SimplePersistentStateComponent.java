// Stand-in for the host IDE API: a persistent component whose state is a BaseState object.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;

public abstract class SimplePersistentStateComponent<T extends BaseState> implements PersistentStateComponent<T> {
  private T myState;

  protected SimplePersistentStateComponent(@NotNull T initialState) {
    myState = initialState;
  }

  @Override
  public @NotNull T getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull T state) {
    myState = state;
  }
}
