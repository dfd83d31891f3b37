// Stand-in for the host IDE API: the application, holder of application services; read and write
// actions run inline, invokeLater goes to the one EDT thread of the stand-in.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Future;

public interface Application extends Disposable, UserDataHolder {
  /** The service, or null when nothing implements it. */
  <T> T getService(@NotNull Class<T> serviceClass);

  void runReadAction(@NotNull Runnable action);

  <T> T runReadAction(@NotNull Computable<T> computation);

  void runWriteAction(@NotNull Runnable action);

  <T> T runWriteAction(@NotNull Computable<T> computation);

  void invokeLater(@NotNull Runnable runnable);

  void invokeLater(@NotNull Runnable runnable, @NotNull ModalityState state);

  void invokeAndWait(@NotNull Runnable runnable);

  boolean isDispatchThread();

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  @NotNull Future<?> executeOnPooledThread(@NotNull Runnable action);

  default @NotNull com.intellij.util.messages.MessageBus getMessageBus() {
    return com.intellij.util.messages.MessageBus.of(this);
  }
}
