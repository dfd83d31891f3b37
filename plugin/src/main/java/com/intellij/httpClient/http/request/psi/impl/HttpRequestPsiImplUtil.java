/*
 * Static helpers that answer questions about parsed HTTP request files: request method, full URL,
 * host, scheme, port, path, query parameters, header fields and options, multipart parts, response
 * handlers and output file paths. Values that may hold variables are read through the given
 * substitutor, and the element-filter conditions below decide which child elements it reads.
 * getHttpUrl ties several helpers together: it takes the host from getHttpHost (target host plus
 * port, or the Host header), appends the target path with join, then prefixes a scheme through
 * addSchemeIfNeeded. The other methods mostly read one child element and return a fallback (null,
 * empty string or empty list) when it is absent.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.execution.common.RequestExecutionSupport;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldValue;
import com.intellij.httpClient.http.request.psi.HttpHost;
import com.intellij.httpClient.http.request.psi.HttpMethod;
import com.intellij.httpClient.http.request.psi.HttpMultipartField;
import com.intellij.httpClient.http.request.psi.HttpOutputFile;
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath;
import com.intellij.httpClient.http.request.psi.HttpPathAbsolute;
import com.intellij.httpClient.http.request.psi.HttpPort;
import com.intellij.httpClient.http.request.psi.HttpQueryParameter;
import com.intellij.httpClient.http.request.psi.HttpQueryParameterKey;
import com.intellij.httpClient.http.request.psi.HttpQueryParameterValue;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.psi.HttpRequestFilePathReferenceProvider;
import com.intellij.httpClient.http.request.psi.HttpRequestMessage;
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.HttpResponseHandler;
import com.intellij.httpClient.http.request.psi.HttpResponseScript;
import com.intellij.httpClient.http.request.psi.HttpScheme;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.URLUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestPsiImplUtil {
  /**
   * Only segment and separator tokens make up the request path text.
   */
  private static final TokenSet PATH_TOKENS = TokenSet.create(HttpRequestElementTypes.SEGMENT, HttpRequestElementTypes.SEPARATOR);
  /**
   * Filter used when reading an absolute path; it rejects null and any element whose node is not a
   * segment or separator, so other children of the path element are left out of the path string.
   */
  private static final Condition<PsiElement> REQUEST_PATH = element -> element != null && isOfType(element, PATH_TOKENS);
  /**
   * Filter used when reading query parameter keys and values; a null element passes, since null is
   * not an instance of PsiWhiteSpace.
   */
  private static final Condition<PsiElement> NOT_WHITESPACE = element -> !(element instanceof PsiWhiteSpace);

  private static final String DEFAULT_HTTP_METHOD = "GET";
  /**
   * Used only when the request has no target and the URL is built from the Host header alone.
   */
  private static final String DEFAULT_HTTP_SCHEME = "http";
  public static final String SCHEME_SEPARATOR = "://";

  /**
   * Falls back to GET when the request line has no method token.
   */
  public static @NotNull String getHttpMethod(@NotNull HttpRequest request) {
    HttpMethod method = request.getMethod();
    return method != null ? method.getText() : DEFAULT_HTTP_METHOD;
  }

  /**
   * Example: host "example.com:8080" and target path "api/users" join to
   * "example.com:8080/api/users", which gets the target's scheme, or the method's default scheme,
   * plus "://" in front. Returns null when host and path are both empty.
   */
  public static @Nullable String getHttpUrl(@NotNull HttpRequest request,
                                            @NotNull HttpRequestVariableSubstitutor substitutor) {
    String host = getHttpHost(request, substitutor);
    HttpRequestTarget target = request.getRequestTarget();
    if (target == null) {
      // With no target, the host can only come from the Host header, and the fixed default scheme
      // is used.
      return StringUtil.isNotEmpty(host) ? addSchemeIfNeeded(host, null, DEFAULT_HTTP_SCHEME) : null;
    }

    String path = join(host, target.getHttpPath(substitutor));
    // This default may be null, and then addSchemeIfNeeded returns the joined path without any
    // scheme.
    String defaultHttpScheme = RequestExecutionSupport.All.getDefaultScheme(request.getHttpMethod());
    return StringUtil.isNotEmpty(path) ? addSchemeIfNeeded(path, target, defaultHttpScheme) : null;
  }

  /**
   * An empty or null operand returns the other one unchanged, so a missing host yields just the
   * path. Example: "a.com/" and "/x" give "a.com/x", with exactly one slash between them.
   */
  public static @Nullable String join(@Nullable String prefix, @Nullable String path) {
    if (StringUtil.isEmpty(prefix)) return path;
    if (StringUtil.isEmpty(path)) return prefix;
    return StringUtil.trimEnd(prefix, '/') + "/" + StringUtil.trimLeading(path, '/');
  }

  public static @Nullable @NlsSafe String getHttpHost(@NotNull HttpRequest request,
                                                      @NotNull HttpRequestVariableSubstitutor substitutor) {
    HttpRequestTarget requestTarget = request.getRequestTarget();
    HttpHost targetHttpHost = requestTarget != null ? requestTarget.getHost() : null;
    // A target with no host token, such as a bare path, also falls back to the Host header.
    if (targetHttpHost == null) {
      // try get host from header
      HttpHeaderField hostHeaderField = request.getHeaderField("Host");
      return hostHeaderField != null ? hostHeaderField.getValue(substitutor) : null;
    }
    else {
      String port = requestTarget.getPort(substitutor);
      // The port is appended only when non-empty, so "example.com" plus port "8080" gives
      // "example.com:8080".
      return substitutor.getValue(targetHttpHost) + (StringUtil.isNotEmpty(port) ? ":" + port : "");
    }
  }

  /**
   * An explicit scheme token wins; otherwise the method's default scheme is returned, which may be
   * null.
   */
  public static @Nullable String getScheme(@NotNull HttpRequest request) {
    HttpRequestTarget requestTarget = request.getRequestTarget();
    if (requestTarget != null) {
      HttpScheme httpScheme = requestTarget.getScheme();
      if (httpScheme != null) return httpScheme.getText();
    }
    String httpMethod = request.getHttpMethod();
    return RequestExecutionSupport.All.getDefaultScheme(httpMethod);
  }

  /**
   * Leaves the URL unchanged when no default scheme is given or the URL already has a scheme. The
   * target's own scheme is used in place of the default, but only when a default is present.
   */
  private static @NotNull String addSchemeIfNeeded(@NotNull String url,
                                                   @Nullable HttpRequestTarget requestTarget,
                                                   @Nullable String defaultHttpScheme) {
    if (defaultHttpScheme != null && !URLUtil.containsScheme(url)) {
      HttpScheme httpScheme = requestTarget != null ? requestTarget.getScheme() : null;
      return (httpScheme != null ? httpScheme.getText() : defaultHttpScheme) + SCHEME_SEPARATOR + url;
    }
    return url;
  }

  public static @Nullable @NlsSafe String getPort(@NotNull HttpRequestTarget requestTarget,
                                                  @NotNull HttpRequestVariableSubstitutor substitutor) {
    HttpPort httpPort = requestTarget.getPort();
    return httpPort != null ? substitutor.getValue(httpPort) : null;
  }

  /**
   * Returns the empty string when the target has no absolute path, so join then returns the host
   * alone.
   */
  public static @NotNull String getHttpPath(@NotNull HttpRequestTarget requestTarget,
                                            @NotNull HttpRequestVariableSubstitutor substitutor) {
    HttpPathAbsolute httpPathAbsolute = requestTarget.getPathAbsolute();
    return httpPathAbsolute != null ? httpPathAbsolute.getHttpPath(substitutor) : "";
  }

  public static @NotNull String getHttpPath(@NotNull HttpPathAbsolute httpPathAbsolute,
                                            @NotNull HttpRequestVariableSubstitutor substitutor) {
    // trimStart removes one leading "/", so "/api/users" becomes "api/users" and join can add its
    // own separator.
    return StringUtil.trimStart(substitutor.getValue(httpPathAbsolute, REQUEST_PATH), "/");
  }

  public static @NotNull String getKey(@NotNull HttpQueryParameter queryParameter,
                                       @NotNull HttpRequestVariableSubstitutor substitutor) {
    HttpQueryParameterKey queryParameterKey = queryParameter.getQueryParameterKey();
    return decodeQueryParameter(queryParameterKey, substitutor);
  }

  public static @Nullable String getValue(@NotNull HttpQueryParameter queryParameter,
                                          @NotNull HttpRequestVariableSubstitutor substitutor) {
    HttpQueryParameterValue queryParameterValue = queryParameter.getQueryParameterValue();
    return queryParameterValue != null ? decodeQueryParameter(queryParameterValue, substitutor) : null;
  }

  /**
   * Shared by getKey and getValue so keys and values decode the same way; a substituted "a%20b"
   * becomes "a b".
   */
  private static @NotNull String decodeQueryParameter(@NotNull PsiElement element,
                                                      @NotNull HttpRequestVariableSubstitutor substitutor) {
    // substitutes variables, skipping whitespace, then URL-decodes the result
    return URLUtil.decode(substitutor.getValue(element, NOT_WHITESPACE));
  }

  public static @NotNull String getName(@NotNull HttpHeaderField headerField) {
    // A field the parser gave no name (as in ":8080/ws" after a URL it did not take) has the empty name.
    ASTNode name = headerField.getNode().findChildByType(HttpRequestElementTypes.HEADER_FIELD_NAME);
    // Raw text of the name node, with no variable substitution.
    return name != null ? name.getText() : "";
  }

  public static @NotNull String getValue(@NotNull HttpHeaderField headerField, @NotNull HttpRequestVariableSubstitutor substitutor) {
    HttpHeaderFieldValue elementValue = headerField.getHeaderFieldValue();
    // A header with no value element reads as the empty string rather than null.
    return elementValue != null ? substitutor.getValue(elementValue) : "";
  }

  public static @NotNull String getPresentablePath(@NotNull HttpFilePath filePath) {
    // Returns the literal text without substituting variables.
    return filePath.getText();
  }

  public static PsiReference @NotNull [] getReferences(@NotNull HttpFilePath filePath) {
    List<PsiReference> references = new ArrayList<>();
    // A new list is filled on each call, so the references are rebuilt every time.
    new HttpRequestFilePathReferenceProvider().createReferences(filePath, references, true);
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }

  public static @NotNull List<HttpRequestMessage> getRequestMessages(@NotNull HttpMultipartField part) {
    HttpRequestMessagesGroup messagesGroup = part.getRequestMessagesGroup();
    // A part without a messages group yields an empty list, never null.
    return messagesGroup != null ? messagesGroup.getRequestMessageList() : ContainerUtil.emptyList();
  }

  public static @Nullable HttpHeaderFieldValue getMultipartFieldDescription(@NotNull HttpMultipartField part) {
    HttpHeaderField contentDisposition = part.getHeaderField("Content-Disposition");
    // Null when the part has no Content-Disposition header or that header has no value.
    return contentDisposition != null ? contentDisposition.getHeaderFieldValue() : null;
  }

  /**
   * Returns the first matching option, unquoted. Example: for option "name", the child text
   * name="file" is longer than five characters, starts with "name" and has "=" at index 4, so
   * "\"file\"" is taken and unquoted to "file".
   */
  public static @Nullable String getHeaderFieldOption(@NotNull HttpHeaderFieldValue value, @NotNull String optionName) {
    for (PsiElement element = value.getFirstChild(); element != null; element = element.getNextSibling()) {
      if (isOfType(element, HttpRequestElementTypes.FIELD_VALUE)) {
        String text = element.getText().trim();
        // The length check needs at least one character after "=", so "name=" is skipped. The "="
        // check stops option "file" from matching "filename=...", whose character at index 4 is
        // "n".
        if (text.length() > optionName.length() + 1 &&
            text.startsWith(optionName) &&
            text.charAt(optionName.length()) == '=') {
          String optionValue = text.substring(optionName.length() + 1);
          return StringUtil.unquoteString(optionValue);
        }
      }
    }
    return null;
  }

  /**
   * An inline response script takes precedence; otherwise the handler's file path is returned,
   * which may be null.
   */
  public static @Nullable PsiElement getResponseScriptHolder(@NotNull HttpResponseHandler responseHandler) {
    HttpResponseScript responseScript = responseHandler.getResponseScript();
    if (responseScript != null) {
      return responseScript;
    }

    return responseHandler.getFilePath();
  }

  public static @NotNull String getPresentablePath(@NotNull HttpOutputFilePath filePath,
                                                   @NotNull HttpRequestVariableSubstitutor substitutor) {
    String path = substitutor.getValue(filePath);
    // An absolute substituted path is returned as is.
    if (FileUtil.isAbsolute(path)) {
      return path;
    }

    // The original file is used so that the path resolves against the real file's directory, not a
    // copy's.
    VirtualFile virtualFile = filePath.getContainingFile().getOriginalFile().getVirtualFile();
    Path containingDirectory = virtualFile.getParent().toNioPath();
    // Path.resolve and toString drop a trailing separator, so it is added back; for example "out/"
    // under /proj becomes "/proj/out/" where "/" is the separator.
    return containingDirectory.resolve(path) + (path.endsWith(File.separator) ? File.separator : "");
  }

  public static PsiReference @NotNull [] getReferences(@NotNull HttpOutputFilePath filePath) {
    // The output path type is worked out from the PSI element, and that type supplies the
    // references.
    return HttpOutputFilePathType.getTypeFromPsi(filePath)
                     .provideReferences()
                     .toArray(PsiReference.EMPTY_ARRAY);
  }

  public static boolean isForce(@NotNull HttpOutputFile outputRedirectFile) {
    // The output file is forced only when its first child is the force sign token.
    return isOfType(outputRedirectFile.getFirstChild(), HttpRequestElementTypes.FORCE_OUTPUT_FILE_SIGN);
  }

  /**
   * Null-safe: a null element or an element without an AST node is never of any type.
   */
  public static boolean isOfType(@Nullable PsiElement element, @NotNull IElementType type) {
    if (element == null) return false;
    ASTNode node = element.getNode();
    return node != null && node.getElementType() == type;
  }

  /**
   * Set-based variant used by REQUEST_PATH; the element must be non-null.
   */
  private static boolean isOfType(@NotNull PsiElement element, @NotNull TokenSet types) {
    ASTNode node = element.getNode();
    return node != null && types.contains(node.getElementType());
  }
}
