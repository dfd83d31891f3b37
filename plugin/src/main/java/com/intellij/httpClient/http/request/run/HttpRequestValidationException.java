package com.intellij.httpClient.http.request.run;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * A request cannot be run as written (missing environment, invalid URL, unreadable file, …); the
 * message says why and is shown to the user.
 */
public class HttpRequestValidationException extends Exception {
  public HttpRequestValidationException(@NotNull @Nls String message) {
    super(message);
  }
}
