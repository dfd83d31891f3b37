/*
 * Bridges the HTTP request runner to IDE platform services by implementing
 * HttpRequestExecutionHelperService, so the runner reaches notifications, certificates, proxies,
 * timeouts, cookies, file lookup and threading only through these methods. Most methods forward
 * straight to a platform singleton or helper. Choosing a post-processor depends on whether the
 * request file is a scratch file. The two JavaScript methods look up an optional
 * JavascriptFallbackExecutionSupport application service and use GraalVM-based executors when that
 * service is not registered.
 */
package com.intellij.httpClient.http.request.run.impl;

import com.intellij.httpClient.execution.HttpClientIdeSettings;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.http.request.HttpRequestFileUtils;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpIncludeFilePath;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutor;
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService;
import com.intellij.httpClient.http.request.run.HttpRequestNotifications;
import com.intellij.httpClient.http.request.run.HttpRequestPostProcessor;
import com.intellij.httpClient.http.request.run.HttpScratchRequestPostProcessor;
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter;
import com.intellij.httpClient.http.request.run.controller.HttpClientExecutionControllerKt;
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsExecutor;
import com.intellij.httpClient.http.request.run.js.JavascriptFallbackExecutionSupport;
import com.intellij.httpClient.http.request.run.js.graalvm.HttpClientGraalVmExecutor;
import com.intellij.httpClient.http.request.run.js.graalvm.HttpClientGraalVmJsResponseHandler;
import com.intellij.httpClient.http.request.run.test.HttpClientTestLocations;
import com.intellij.httpClient.http.request.run.test.HttpClientTestUtil;
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor;
import com.intellij.ide.scratch.ScratchUtil;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceUtil;
import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.net.ssl.CertificateManager;
import com.intellij.util.proxy.CommonProxy;

import java.io.File;
import java.net.Proxy;
import java.net.URI;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestExecutionHelperServiceImpl implements HttpRequestExecutionHelperService {

  @Override
  public void showWarning(@NotNull Project project, @NotNull @NlsSafe String title, @NotNull @NlsSafe String description) {
    HttpRequestNotifications.showWarningBalloon(project, title, description);
  }

  @Override
  public @NotNull HttpRequestPostProcessor getProcessor(@Nullable PsiFile file, @NotNull SmartPsiElementPointer<HttpRequest> request) {
    // The scratch check uses getOriginalFile(), so a copy of a scratch file made for completion or
    // injection still counts as a scratch. A null file or any non-scratch file gets the shared
    // EMPTY_PROCESSOR instead of a new object.
    return file != null && ScratchUtil.isScratch(file.getOriginalFile().getVirtualFile()) ? new HttpScratchRequestPostProcessor(request)
                                                                                          : HttpRequestPostProcessor.EMPTY_PROCESSOR;
  }

  @Override
  public @Nullable TrustManager getDefaultTrustManager() {
    return CertificateManager.getInstance().getTrustManager();
  }

  @Override
  public boolean isTextFile(@NotNull File file) {
    // The type comes from the file name alone and the contents are never read. A directory skips
    // the lookup and so always yields false. For example, a name whose registered type is binary
    // also returns false.
    final FileType type = !file.isDirectory() ? FileTypeManager.getInstance().getFileTypeByFileName(file.getName()) : null;
    return type != null && !type.isBinary();
  }

  @Override
  public void initProxy() {
    // Called before requests go out so the platform proxy has its authenticator in place and can
    // answer proxy authentication challenges.
    CommonProxy.getInstance().ensureAuthenticator();
  }

  @Override
  public void showError(@NotNull Project project, @NotNull @Nls String title, @NotNull @Nls String message) {
    HttpRequestNotifications.showErrorBalloon(project, title, message);
  }

  @Override
  public String getTestLocationHint(@NotNull String fileUrl, int line) {
    return HttpClientTestLocations.getTestLocationHint(fileUrl, line);
  }

  @Override
  public @NotNull String getProjectNameKey(@NotNull Project project) {
    return ProjectUtil.getProjectCacheFileName(project);
  }

  @Override
  public @Nullable FileType suggestFileType(String mimeType) {
    return HttpRequestFileUtils.findFileType(mimeType);
  }

  @Override
  public @NotNull HttpClientTestResultsPrinter provideTestResultPrinter() {
    // Stateless anonymous adapter that passes every callback, with its arguments unchanged, to the
    // matching static method in HttpClientTestUtil. A new instance is built on each call.
    return new HttpClientTestResultsPrinter() {
      @Override
      public void printSuiteStart(@NotNull HttpClientOutputPrinter printer, @NotNull String suite, int size) {
        HttpClientTestUtil.printSuiteStart(printer, suite, size);
      }

      @Override
      public void printTestStart(@NotNull HttpClientOutputPrinter printer, @NotNull String name, @Nullable String hint) {
        HttpClientTestUtil.printTestStart(printer, name, hint);
      }

      @Override
      public void printTestFailed(@NotNull HttpClientOutputPrinter printer, @NotNull String name, @NotNull String message) {
        HttpClientTestUtil.printTestFailed(printer, name, message);
      }

      @Override
      public void printTestEnd(@NotNull HttpClientOutputPrinter printer, @NotNull String name, long duration) {
        HttpClientTestUtil.printTestEnd(printer, name, duration);
      }

      @Override
      public void printSuiteEnd(@NotNull HttpClientOutputPrinter printer, @NotNull String suite) {
        HttpClientTestUtil.printSuiteEnd(printer, suite);
      }
    };
  }

  @Override
  public int getSocketTimeout() {
    // Reads the static setting on every call rather than caching it, so the next request sees the
    // current value.
    return HttpClientIdeSettings.socketTimeout;
  }

  @Override
  public int getConnectionTimeout() {
    return HttpClientIdeSettings.connectionTimeout;
  }

  @Override
  public @NotNull List<Proxy> getProxy(@NotNull URI uri) {
    // Uses only the selector built from the IDE proxy settings, so the returned list reflects the
    // user's configured proxy for this URI.
    return HttpConfigurable.getInstance().getOnlyBySettingsSelector().select(uri);
  }

  @Override
  public @NotNull SSLContext getDefaultSSLContext() {
    return CertificateManager.getInstance().getSslContext();
  }

  @Override
  public @Nullable Pair<KeyManager @Nullable [], @NotNull TrustManager> getDefaultSslConfiguration() {
    // This implementation always builds a pair, even though the return type allows null. The
    // key-manager array may itself be null, as its annotation states, while the trust manager
    // comes from the same CertificateManager as getDefaultTrustManager.
    return Pair.create(CertificateManager.getDefaultKeyManagers(), CertificateManager.getInstance().getTrustManager());
  }

  @Override
  public void loadCookieToRequest(@NotNull Project project, @NotNull RestClientRequest request) {
    // Copies cookies stored for the project into the outgoing request before it is sent.
    HttpClientExecutionControllerKt.loadCookiesFromJar(project, request);
  }

  @Override
  public void invokeLater(@NotNull Runnable runnable) {
    // Queues the runnable on the application's event dispatch thread instead of running it on the
    // caller's thread, which is needed for UI work such as notifications.
    ApplicationManager.getApplication().invokeLater(runnable);
  }

  @Override
  public @Nullable PsiFile resolveFilePath(@NotNull HttpFilePath filePath) {
    // Returns null when the path reference does not resolve to a file. The run-file variant below
    // uses the same lookup for include paths.
    return FileReferenceUtil.findFile(filePath);
  }

  @Override
  public @Nullable PsiFile resolveRunFilePath(@NotNull HttpIncludeFilePath filePath) {
    return FileReferenceUtil.findFile(filePath);
  }

  @Override
  public @NotNull String productVersion() {
    return ApplicationInfo.getInstance().getFullApplicationName();
  }

  @Override
  public HttpClientCommonJsExecutor preScriptExecutor(VirtualFile sourceFile) {
    // getService returns null when no plugin registers the fallback service, and that null selects
    // the built-in GraalVM executor for the source file.
    JavascriptFallbackExecutionSupport executionSupport = ApplicationManager.getApplication()
      .getService(JavascriptFallbackExecutionSupport.class);
    if (executionSupport == null) {
      return new HttpClientGraalVmExecutor(sourceFile);
    }
    return executionSupport.preScriptExecutor(sourceFile);
  }

  @Override
  public HttpClientResponseHandlerExecutor responseHandler(Project project,
                                                           VirtualFile sourceFile,
                                                           int sourceLineOffset,
                                                           HttpRequestVariableSessionSubstitutor substitutor,
                                                           SmartPsiElementPointer<HttpRequest> pointerToOriginalElement,
                                                           String requestMethod) {
    JavascriptFallbackExecutionSupport executionSupport = ApplicationManager.getApplication()
      .getService(JavascriptFallbackExecutionSupport.class);
    if (executionSupport == null) {
      // The GraalVM factory takes the element pointer before the substitutor, while the fallback
      // service below takes the substitutor first. Keep that argument order when editing either
      // call.
      return HttpClientGraalVmJsResponseHandler.Companion.create(project, sourceFile, sourceLineOffset, pointerToOriginalElement,
                                                                 substitutor, requestMethod);
    }
    return executionSupport.responseHandler(project, sourceFile, sourceLineOffset, substitutor, pointerToOriginalElement,
                                            requestMethod);
  }
}
