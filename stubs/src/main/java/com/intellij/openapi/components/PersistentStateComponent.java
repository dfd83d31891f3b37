// Stand-in for the host IDE API: a service whose state the host stores. For a project service with
// @State the stand-in loads the state from DIR/.idea/workspace.xml when the service is made and writes it
// back when a launcher command ends (host.StateStore).
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PersistentStateComponent<T> {
  @Nullable T getState();

  void loadState(@NotNull T state);
}
