package com.intellij.httpClient.http.request;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A variable a request uses: its name as written between `{{` and `}}`, and the offset of the `{{`
 * in the file.
 */
public final class HttpVariableNameInfo {
  private final @NotNull String myName;
  private final int myOffset;

  public HttpVariableNameInfo(@NotNull String name, int offset) {
    myName = name;
    myOffset = offset;
  }

  public @NotNull String getName() {
    return myName;
  }

  public int getOffset() {
    return myOffset;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HttpVariableNameInfo info && myOffset == info.myOffset && myName.equals(info.myName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myName, myOffset);
  }

  @Override
  public String toString() {
    return myName + "@" + myOffset;
  }
}
