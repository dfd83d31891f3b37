package com.intellij.httpClient.execution;

import com.intellij.httpClient.converters.RequestBuilder;
import com.intellij.httpClient.execution.auth.HttpRequestAuthData;
import com.intellij.httpClient.execution.common.CommonClientRequest;
import com.intellij.httpClient.execution.ssl.SslConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An HTTP request ready to send, as read from a {@code .http} file: method, URL and query, headers,
 * cookies, one body (text, files, or multipart parts) and how it is run. The sender fills in the
 * headers it actually sent.
 */
public class RestClientRequest implements CommonClientRequest {
  public @NotNull HttpRequestConfig config = new HttpRequestConfig(true, true, true);

  public @Nullable String httpMethod;
  private @Nullable String myUrl;
  public @Nullable RequestBuilder.HttpProtocol protocol;

  public boolean parametersEnabled = true;
  public final List<KeyValuePair> parameters = new ArrayList<>();
  public final List<KeyValuePair> headers = new ArrayList<>();
  public final List<Biscuit> biscuits = new ArrayList<>();
  public @Nullable HttpRequestAuthData authData;
  private boolean myEmptyCredentials;
  private final List<KeyValuePair> myActualSentHeaders = new ArrayList<>();

  public boolean haveTextToSend;
  public @Nullable String textToSend;

  /** Paths of the files to send, joined by {@link java.io.File#pathSeparator}. */
  public boolean haveFileToSend;
  public @Nullable String filesToSend;

  public boolean isFileUpload;
  public @Nullable String multipartBoundary;
  public final List<RestClientFormBodyPart> formBodyPart = new ArrayList<>();

  public @Nullable SslConfiguration sslConfiguration;
  private @Nullable OutputFilePath myOutputFilePath;

  @Override
  public @Nullable String getHttpMethod() {
    return httpMethod;
  }

  @Override
  public @Nullable String getURL() {
    return myUrl;
  }

  public void setURL(@Nullable String url) {
    myUrl = url;
  }

  @Override
  public @Nullable String getTextToSend() {
    return textToSend;
  }

  @Override
  public @Nullable OutputFilePath getOutputFilePath() {
    return myOutputFilePath;
  }

  public void setOutputFilePath(@Nullable OutputFilePath outputFilePath) {
    myOutputFilePath = outputFilePath;
  }

  /** True when the request is sent with the credentials of the OS user ({@code @use-os-credentials}). */
  public boolean isEmptyCredentials() {
    return myEmptyCredentials;
  }

  public void setEmptyCredentials(boolean emptyCredentials) {
    myEmptyCredentials = emptyCredentials;
  }

  /** The headers as they went out, the sender's own included; empty until the request is sent. */
  public @NotNull List<KeyValuePair> getActualSentHeaders() {
    return myActualSentHeaders;
  }

  public void setActualSentHeaders(@NotNull List<KeyValuePair> headers) {
    myActualSentHeaders.clear();
    myActualSentHeaders.addAll(headers);
  }

  public static final class KeyValuePair {
    private final String myKey;
    private final String myValue;

    public KeyValuePair(@NotNull String key, @NotNull String value) {
      myKey = key;
      myValue = value;
    }

    public @NotNull String getKey() {
      return myKey;
    }

    public @NotNull String getValue() {
      return myValue;
    }

    @Override
    public String toString() {
      return myKey + "=" + myValue;
    }
  }

  /** A cookie sent with the request. */
  public static final class Biscuit {
    private final String myName;
    private final String myValue;

    public Biscuit(@NotNull String name, @NotNull String value) {
      myName = name;
      myValue = value;
    }

    public @NotNull String getName() {
      return myName;
    }

    public @NotNull String getValue() {
      return myValue;
    }
  }
}
