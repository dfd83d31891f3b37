package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.io.File;
import java.net.Proxy;
import java.net.URI;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a run of a request needs from the IDE around it: the proxy, SSL and timeout settings, the file types of bodies,
 * the cookie jar and the files a request names. Absent (null) where no IDE provides it.
 */
public interface HttpRequestExecutionHelperService {
  static @Nullable HttpRequestExecutionHelperService getInstance() {
    return ApplicationManager.getApplication().getService(HttpRequestExecutionHelperService.class);
  }

  /** Makes sure proxy credentials come from the IDE's proxy settings. */
  void initProxy();

  @NotNull SSLContext getDefaultSSLContext();

  /** The proxies the IDE's proxy settings choose for [uri]. */
  @NotNull List<Proxy> getProxy(@NotNull URI uri);

  int getConnectionTimeout();

  int getSocketTimeout();

  @Nullable FileType suggestFileType(String mimeType);

  boolean isTextFile(@NotNull File file);

  /** Adds the cookies of the project's cookie jar that apply to the request. */
  void loadCookieToRequest(@NotNull Project project, @NotNull RestClientRequest request);

  @Nullable PsiFile resolveFilePath(@NotNull HttpFilePath filePath);
}
