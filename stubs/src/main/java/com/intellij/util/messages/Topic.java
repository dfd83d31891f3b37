// Stand-in for the host IDE API: a kind of message on a message bus, heard by listeners of one class.
package com.intellij.util.messages;

import org.jetbrains.annotations.NotNull;

public final class Topic<L> {
  private final Class<L> myListenerClass;

  public Topic(@NotNull String name, @NotNull Class<L> listenerClass) {
    myListenerClass = listenerClass;
  }

  public static <L> @NotNull Topic<L> create(@NotNull String name, @NotNull Class<L> listenerClass) {
    return new Topic<>(name, listenerClass);
  }

  public @NotNull Class<L> getListenerClass() {
    return myListenerClass;
  }
}
