/*
 * Defines one shared file type tied to HttpRequestLanguage that matches .http and .rest files. Its
 * icon is fetched from a service on each call rather than stored.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.psi.HttpRequestPsiDistributionDetailsService;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.NlsSafe;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class HttpRequestFileType extends LanguageFileType {
  public static final HttpRequestFileType INSTANCE = new HttpRequestFileType();
  private HttpRequestFileType() {
    super(HttpRequestLanguage.INSTANCE);
  }

  @NotNull
  @Override
  @NlsSafe
  public String getName() {
    return "HTTP Request";
  }

  @Override
  public @NotNull String getDescription() {
    return HttpRequestLangBundle.message("filetype.http.request.action.description");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "http";
  }

  @Override
  public Icon getIcon() {
    HttpRequestPsiDistributionDetailsService service = HttpRequestPsiDistributionDetailsService.getInstance();
    // Returns no icon when the distribution details service is unavailable.
    return service != null ? service.getFileTypeIcon() : null;
  }

  @Override
  public String @NotNull [] getExtensions() {
    // Builds a new array on each call, with the default extension "http" first and "rest" second.
    return new String[] {getDefaultExtension(), "rest"};
  }
}
