/*
 * Provides the PSI element for one HTTP request. It routes visitors to visitRequest, looks up its
 * direct children by type, and hands derived values such as the method, URL, host, scheme and name
 * to helper classes. Single-child lookups return the first matching child or null, while the list
 * getters return all matching children. Every null argument, and every null list or method result,
 * is passed with an index to reportNull, which turns that index into an exception message.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestNameSupport;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.HttpDifferenceFile;
import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpMethod;
import com.intellij.httpClient.http.request.psi.HttpOutputFile;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBody;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.HttpResponseHandler;
import com.intellij.httpClient.http.request.psi.HttpVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestImpl extends HttpRequestContentDescriptorImpl implements HttpRequest {
  /**
   * Index 0 names parameter 'node' of <init>. The check can only follow super(node), because Java
   * requires the superclass call to come first.
   */
  public HttpRequestImpl(@NotNull ASTNode node) {
    super(node);
    if (node == null) reportNull(0);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    if (visitor == null) reportNull(1);
    // With an HttpVisitor the request enters the chain visitRequest,
    // visitRequestContentDescriptor, visitRequestCompositeElement, visitElement.
    visitor.visitRequest(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      reportNull(2);
    }
    // Only HTTP visitors get the typed dispatch; any other visitor is handled by the superclass
    // accept.
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public HttpMethod getMethod() {
    // findChildByClass looks only at direct children and returns the first match, or null when the
    // request has no method element.
    return findChildByClass(HttpMethod.class);
  }

  @NotNull
  @Override
  public List<HttpDifferenceFile> getDifferenceFileList() {
    // Collects direct children in tree order. With no difference files the list is empty rather
    // than null.
    List<HttpDifferenceFile> result = PsiTreeUtil.getChildrenOfTypeAsList(this, HttpDifferenceFile.class);
    if (result == null) {
      reportNull(3);
    }
    return result;
  }

  @NotNull
  @Override
  public List<HttpHeaderField> getHeaderFieldList() {
    List<HttpHeaderField> result = PsiTreeUtil.getChildrenOfTypeAsList(this, HttpHeaderField.class);
    if (result == null) {
      reportNull(4);
    }
    return result;
  }

  @Override
  @Nullable
  public HttpOutputFile getOutputFile() {
    return findChildByClass(HttpOutputFile.class);
  }

  @Override
  @Nullable
  public HttpRequestBody getRequestBody() {
    return findChildByClass(HttpRequestBody.class);
  }

  @Override
  @Nullable
  public HttpRequestTarget getRequestTarget() {
    return findChildByClass(HttpRequestTarget.class);
  }

  @Override
  @Nullable
  public HttpResponseHandler getResponseHandler() {
    return findChildByClass(HttpResponseHandler.class);
  }

  @NotNull
  @Override
  public String getHttpMethod() {
    // A null from the helper is reported with index 5, which throws IllegalStateException instead
    // of returning null.
    String result = HttpRequestPsiImplUtil.getHttpMethod(this);
    if (result == null) {
      reportNull(5);
    }
    return result;
  }

  @Nullable
  @Override
  public String getHttpUrl(@NotNull HttpRequestVariableSubstitutor substitutor) {
    if (substitutor == null) {
      reportNull(6);
    }
    // The substitutor is handed on to the helper unchanged. Its null check uses index 6.
    return HttpRequestPsiImplUtil.getHttpUrl(this, substitutor);
  }

  @Nullable
  @NlsSafe
  @Override
  public String getHttpHost(@NotNull HttpRequestVariableSubstitutor substitutor) {
    if (substitutor == null) {
      reportNull(7);
    }
    return HttpRequestPsiImplUtil.getHttpHost(this, substitutor);
  }

  @Nullable
  @Override
  public String getScheme() {
    return HttpRequestPsiImplUtil.getScheme(this);
  }

  @Nullable
  @NlsSafe
  @Override
  public String getRequestName() {
    return HttpRequestNameSupport.getDeclaredName(this);
  }

  private static void reportNull(int index) {
    String message;
    switch (index){
      case 3:
      case 4:
      case 5: {
        message = "@NotNull method %s.%s must not return null";
        break;
      }
      default: {
        message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
      }
    }
    int size;
    switch (index){
      case 3:
      case 4:
      case 5: {
        size = 2;
        break;
      }
      default: {
        size = 3;
        break;
      }
    }
    final Object[] args = new Object[size];
    // The first slot holds the parameter name for argument failures but the class path for return
    // failures, because the two message templates put different values first.
    switch (index){
      case 1:
      case 2: {
        args[0] = "visitor";
        break;
      }
      case 3:
      case 4:
      case 5: {
        args[0] = "com/intellij/httpClient/http/request/psi/impl/HttpRequestImpl";
        break;
      }
      case 6:
      case 7: {
        args[0] = "substitutor";
        break;
      }
      default: {
        args[0] = "node";
        break;
      }
    }
    switch (index){
      case 3: {
        args[1] = "getDifferenceFileList";
        break;
      }
      case 4: {
        args[1] = "getHeaderFieldList";
        break;
      }
      case 5: {
        args[1] = "getHttpMethod";
        break;
      }
      default: {
        args[1] = "com/intellij/httpClient/http/request/psi/impl/HttpRequestImpl";
        break;
      }
    }
    switch (index){
      case 1:
      case 2: {
        args[2] = "accept";
        break;
      }
      // Nothing is written to args[2] for these indexes, because their array has only two slots.
      case 3:
      case 4:
      case 5:
        break;
      case 6: {
        args[2] = "getHttpUrl";
        break;
      }
      case 7: {
        args[2] = "getHttpHost";
        break;
      }
      // Index 0, from the constructor, gets the method name <init>. Together with args[0] set to
      // node, the message reads as parameter 'node' of HttpRequestImpl.<init>.
      default: {
        args[2] = "<init>";
        break;
      }
    }
    message = String.format(message, args);
    // Only return failures leave here as IllegalStateException; all other indexes fall through to
    // the IllegalArgumentException below.
    switch (index){
      case 3:
      case 4:
      case 5:
        throw new IllegalStateException(message);
    }
    throw new IllegalArgumentException(message);
  }
}
