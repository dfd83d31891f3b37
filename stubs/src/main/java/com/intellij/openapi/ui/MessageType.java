// Stand-in for the host IDE API: the kind of a balloon message.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

public final class MessageType {
  public static final MessageType ERROR = new MessageType("ERROR");
  public static final MessageType INFO = new MessageType("INFO");

  private final String myName;

  private MessageType(@NotNull String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
