package com.intellij.httpClient.execution;

/**
 * How one request is run, from its tags: follow redirects ({@code @no-redirect} turns it off), log
 * the response ({@code @no-log}) and keep cookies in the jar ({@code @no-cookie-jar}).
 */
public final class HttpRequestConfig {
  public final boolean myFollowRedirects;
  public final boolean myLogResponse;
  public final boolean mySaveCookies;

  public HttpRequestConfig(boolean followRedirects, boolean logResponse, boolean saveCookies) {
    myFollowRedirects = followRedirects;
    myLogResponse = logResponse;
    mySaveCookies = saveCookies;
  }

  public boolean isSaveCookies() {
    return mySaveCookies;
  }
}
