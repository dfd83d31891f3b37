package com.intellij.httpClient.execution;

import com.intellij.httpClient.converters.RequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One part of a multipart body: a named text value, or a named file sent under a file name, with
 * its content type and any extra headers.
 */
public final class RestClientFormBodyPart implements RequestBuilder.RequestFormBodyPart {
  private final String myName;
  private final @Nullable String myText;
  private final @Nullable String myFileName;
  private final @Nullable File myFile;
  private final RequestBuilder.ContentTypeInfo myContentType;
  private final List<RestClientRequest.KeyValuePair> myHeaders = new ArrayList<>();

  private RestClientFormBodyPart(@NotNull String name, @Nullable String text, @Nullable String fileName, @Nullable File file,
                                 @NotNull RequestBuilder.ContentTypeInfo contentType) {
    myName = name;
    myText = text;
    myFileName = fileName;
    myFile = file;
    myContentType = contentType;
  }

  public static @NotNull RestClientFormBodyPart createStringPart(@NotNull String name, @NotNull String text,
                                                                 @NotNull RequestBuilder.ContentTypeInfo contentType) {
    return new RestClientFormBodyPart(name, text, null, null, contentType);
  }

  public static @NotNull RestClientFormBodyPart createFilePart(@NotNull String name, @NotNull String fileName, @NotNull File file,
                                                               @NotNull RequestBuilder.ContentTypeInfo contentType) {
    return new RestClientFormBodyPart(name, null, fileName, file, contentType);
  }

  @Override
  public void addHeader(@NotNull String name, @NotNull String value) {
    myHeaders.add(new RestClientRequest.KeyValuePair(name, value));
  }

  public @NotNull String getName() {
    return myName;
  }

  /** The text of a text part; null for a file part. */
  public @Nullable String getText() {
    return myText;
  }

  public @Nullable String getFileName() {
    return myFileName;
  }

  /** The file of a file part; null for a text part. */
  public @Nullable File getFile() {
    return myFile;
  }

  public @NotNull RequestBuilder.ContentTypeInfo getContentType() {
    return myContentType;
  }

  /** The part's own headers as written, Content-Disposition and Content-Type included. */
  public @NotNull List<RestClientRequest.KeyValuePair> getHeaders() {
    return myHeaders;
  }

  /**
   * The part as written in a {@code .http} multipart body: its headers (a Content-Disposition with
   * the name, and the file name of a file part, when the headers lack one), a blank line, then the
   * text or a {@code < path} line.
   */
  public @NotNull String toPsiRepresentation() {
    StringBuilder result = new StringBuilder();
    boolean hasDisposition = false;
    for (RestClientRequest.KeyValuePair header : myHeaders) {
      if (header.getKey().equalsIgnoreCase("Content-Disposition")) hasDisposition = true;
    }
    if (!hasDisposition) {
      result.append("Content-Disposition: form-data; name=\"").append(myName).append("\"");
      if (myFileName != null) result.append("; filename=\"").append(myFileName).append("\"");
      result.append("\n");
    }
    for (RestClientRequest.KeyValuePair header : myHeaders) {
      result.append(header.getKey()).append(": ").append(header.getValue()).append("\n");
    }
    result.append("\n");
    result.append(myFile != null ? "< " + myFile.getPath() : myText);
    return result.toString();
  }
}
