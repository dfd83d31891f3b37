// Stand-in for the host IDE API: a logger writing warnings and errors to standard error.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Logger {
  private static final boolean DEBUG = Boolean.getBoolean("host.debug");
  private final String myName;

  private Logger(String name) {
    myName = name;
  }

  public static @NotNull Logger getInstance(@NotNull Class<?> cls) {
    return new Logger(cls.getName());
  }

  public static @NotNull Logger getInstance(@NotNull String name) {
    return new Logger(name);
  }

  public boolean isDebugEnabled() {
    return DEBUG;
  }

  public boolean isTraceEnabled() {
    return DEBUG;
  }

  public void trace(String message) {
    if (DEBUG) print("TRACE", message, null);
  }

  public void debug(String message) {
    if (DEBUG) print("DEBUG", message, null);
  }

  public void debug(@Nullable Throwable t) {
    if (DEBUG) print("DEBUG", t != null ? t.getMessage() : null, t);
  }

  public void debug(String message, @Nullable Throwable t) {
    if (DEBUG) print("DEBUG", message, t);
  }

  /**
   * Info messages are printed only when the host.debug property is set, unlike the IDE, whose log
   * keeps INFO messages by default.
   */
  public void info(String message) {
    if (DEBUG) print("INFO", message, null);
  }

  public void info(@Nullable Throwable t) {
    if (DEBUG) print("INFO", t != null ? t.getMessage() : null, t);
  }

  public void info(String message, @Nullable Throwable t) {
    if (DEBUG) print("INFO", message, t);
  }

  public void warn(String message) {
    print("WARN", message, null);
  }

  public void warn(Throwable t) {
    print("WARN", String.valueOf(t), t);
  }

  public void warn(String message, @Nullable Throwable t) {
    print("WARN", message, t);
  }

  public void error(String message) {
    print("ERROR", message, null);
  }

  public void error(Throwable t) {
    print("ERROR", String.valueOf(t), t);
  }

  public void error(String message, @Nullable Throwable t) {
    print("ERROR", message, t);
  }

  public boolean assertTrue(boolean value, @Nullable Object message) {
    if (!value) error("Assertion failed: " + message);
    return value;
  }

  public boolean assertTrue(boolean value) {
    return assertTrue(value, "");
  }

  private void print(String level, String message, @Nullable Throwable t) {
    System.err.println("[" + level + "] " + myName + ": " + message);
    // A stack trace is printed only with host.debug, unlike the IDE's log, which records the
    // throwable of a warning or error.
    if (t != null && DEBUG) t.printStackTrace();
  }
}
