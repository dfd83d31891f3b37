// Stand-in for the host IDE API: the open project, a folder on disk with its services.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Project extends Disposable, UserDataHolder {
  @NotNull String getName();

  @Nullable String getBasePath();

  boolean isDisposed();

  default boolean isDefault() {
    return false;
  }

  <T> T getService(@NotNull Class<T> serviceClass);

  default @NotNull com.intellij.util.messages.MessageBus getMessageBus() {
    return com.intellij.util.messages.MessageBus.of(this);
  }
}
