package com.intellij.httpClient.http.request.run;

import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpIncludeFilePath;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter;
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsExecutor;
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;

import java.io.File;
import java.net.Proxy;
import java.net.URI;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a run of a request needs from the IDE around it: the proxy, SSL and timeout settings, the file types of bodies,
 * the cookie jar, the files a request names, balloons, test output and the JavaScript executors. Absent (null) where
 * no IDE provides it.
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

  @Nullable PsiFile resolveRunFilePath(@NotNull HttpIncludeFilePath filePath);

  void showWarning(@NotNull Project project, @NotNull String title, @NotNull String description);

  void showError(@NotNull Project project, @NotNull String title, @NotNull String message);

  /** What is done with the results of [request] once it has run; [file] is the file it stands in. */
  @NotNull HttpRequestPostProcessor getProcessor(@Nullable PsiFile file, @NotNull SmartPsiElementPointer<HttpRequest> request);

  @Nullable TrustManager getDefaultTrustManager();

  @Nullable Pair<KeyManager @Nullable [], @NotNull TrustManager> getDefaultSslConfiguration();

  /** The location a script test at [line] of [fileUrl] reports, so the test view can go to it. */
  String getTestLocationHint(@NotNull String fileUrl, int line);

  @NotNull String getProjectNameKey(@NotNull Project project);

  @NotNull HttpClientTestResultsPrinter provideTestResultPrinter();

  void invokeLater(@NotNull Runnable runnable);

  @NotNull String productVersion();

  HttpClientCommonJsExecutor preScriptExecutor(VirtualFile sourceFile);

  HttpClientResponseHandlerExecutor responseHandler(Project project,
                                                    VirtualFile sourceFile,
                                                    int sourceLineOffset,
                                                    HttpRequestVariableSessionSubstitutor substitutor,
                                                    SmartPsiElementPointer<HttpRequest> pointerToOriginalElement,
                                                    String requestMethod);

  /** Prints the suites and tests of the response-handler scripts. */
  interface HttpClientTestResultsPrinter {
    void printSuiteStart(@NotNull HttpClientOutputPrinter printer, @NotNull String suite, int size);

    void printTestStart(@NotNull HttpClientOutputPrinter printer, @NotNull String name, @Nullable String hint);

    void printTestFailed(@NotNull HttpClientOutputPrinter printer, @NotNull String name, @NotNull String message);

    void printTestEnd(@NotNull HttpClientOutputPrinter printer, @NotNull String name, long duration);

    void printSuiteEnd(@NotNull HttpClientOutputPrinter printer, @NotNull String suite);
  }
}
