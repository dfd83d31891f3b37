// Stand-in for the host IDE API (microservices URL support): the HTTP request methods and URL schemes.
package com.intellij.microservices.url;

import java.util.List;

public final class UrlConstants {
  public static final List<String> HTTP_METHODS = List.of("GET", "POST", "PUT", "DELETE", "PATCH", "HEAD", "OPTIONS", "TRACE", "CONNECT");

  public static final List<String> HTTP_SCHEMES = List.of("http", "https");

  private UrlConstants() {
  }
}
