/*
 * Lets two post-processors stand where one is expected; nesting composites chains more than two.
 */
package com.intellij.httpClient.http.request.run;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands the saved response to two post-processors, the first one first.
 */
public class HttpRequestCompositePostProcessor implements HttpRequestPostProcessor {
  private final HttpRequestPostProcessor myFirst;
  private final HttpRequestPostProcessor mySecond;

  public HttpRequestCompositePostProcessor(@NotNull HttpRequestPostProcessor first, @NotNull HttpRequestPostProcessor second) {
    myFirst = first;
    mySecond = second;
  }

  @Override
  public void process(@Nullable Path responseFile) {
    // The same path, null included, goes to both processors; if the first throws, the second never
    // runs.
    myFirst.process(responseFile);
    mySecond.process(responseFile);
  }
}
