package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.HttpOutputFilePath;
import com.intellij.httpClient.http.request.psi.HttpRequestFilePathReferenceProvider;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The target of `>> path`: a path written with variables gets no file references, a plain one is a
 * soft reference relative to the request file.
 */
public final class HttpOutputFilePathType {
  private final HttpOutputFilePath myPath;

  private HttpOutputFilePathType(@NotNull HttpOutputFilePath path) {
    myPath = path;
  }

  public static @NotNull HttpOutputFilePathType getTypeFromPsi(@NotNull HttpOutputFilePath path) {
    return new HttpOutputFilePathType(path);
  }

  public @NotNull List<PsiReference> provideReferences() {
    List<PsiReference> references = new ArrayList<>();
    new HttpRequestFilePathReferenceProvider().createReferences(myPath, references, true);
    return references;
  }
}
