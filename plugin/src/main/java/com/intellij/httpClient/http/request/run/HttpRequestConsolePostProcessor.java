/*
 * Post-processor that passes the saved response file to the console together with the request id,
 * so the console can tie the file to the matching request.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.http.request.run.console.HttpResponseConsole;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the console of a request where its response was saved in the history.
 */
public class HttpRequestConsolePostProcessor implements HttpRequestPostProcessor {
  private final String myRequestId;
  private final HttpResponseConsole myConsole;

  public HttpRequestConsolePostProcessor(@NotNull String requestId, @NotNull HttpResponseConsole console) {
    myRequestId = requestId;
    myConsole = console;
  }

  @Override
  public void process(@Nullable Path responseFile) {
    // A null path means no response file was saved, so the console is not told at all.
    if (responseFile != null) {
      myConsole.onResponseSaved(myRequestId, responseFile);
    }
  }
}
