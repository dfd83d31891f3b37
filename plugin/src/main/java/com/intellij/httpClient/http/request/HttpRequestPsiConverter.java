/*
 * Converts between the HTTP client's editor requests and executable request objects, in both
 * directions. toPsiHttpRequest and appendDocComment serialize a RestClientRequest back into
 * request-file text: doc tags, request line, headers, cookies, body, response target and a
 * trailing separator. convertFromHttpRequest goes the other way inside a read action: it validates
 * the URL, fills a RequestBuilder from the request's URL, method, protocol, query, headers and
 * body, then applies config, credentials, SSL settings and output path. Body helpers share the
 * message-to-text and file-resolution code, and fillVariables does the variable substitution.
 * Failures surface as HttpRequestValidationException.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.converters.RequestBuilder;
import com.intellij.httpClient.execution.HttpClientExecutorBundle;
import com.intellij.httpClient.execution.HttpRequestConfig;
import com.intellij.httpClient.execution.RestClientFormBodyPart;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.execution.RestClientRequestBuilder;
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials;
import com.intellij.httpClient.execution.impl.HttpRequestHandler;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoCookieJarTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoLogResponseTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoRedirectTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocUseOsCredentialsTag;
import com.intellij.httpClient.http.request.lexer.HttpClientExtensionLexemesDefaultManager;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
import com.intellij.httpClient.http.request.psi.HttpFormUrlencodedBody;
import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldValue;
import com.intellij.httpClient.http.request.psi.HttpInputFile;
import com.intellij.httpClient.http.request.psi.HttpMessageBody;
import com.intellij.httpClient.http.request.psi.HttpMultipartField;
import com.intellij.httpClient.http.request.psi.HttpMultipartMessage;
import com.intellij.httpClient.http.request.psi.HttpOutputFile;
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath;
import com.intellij.httpClient.http.request.psi.HttpQuery;
import com.intellij.httpClient.http.request.psi.HttpQueryParameter;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBody;
import com.intellij.httpClient.http.request.psi.HttpRequestContentDescriptor;
import com.intellij.httpClient.http.request.psi.HttpRequestMessage;
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.psi.impl.HttpRequestContentDescriptorImpl;
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableSubstitutorImpl;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.LineSeparator;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.io.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestPsiConverter {
  /**
   * Prefix for temp files made from inline multipart text or from jar-hosted input files.
   */
  private static final String DEFAULT_TMP_INPUT_FILE_NAME = "http_request_input_file";
  /**
   * Prefix written before each input-file path in the serialized body, one per line.
   */
  private static final String INPUT_SIGN = "< ";
  /**
   * Line placed after every serialized request, surrounded by blank lines.
   */
  private static final String REQUEST_SEPARATOR = "###";

  @NotNull
  public static String getSeparator() {
    return REQUEST_SEPARATOR;
  }

  @NotNull
  public static String toPsiHttpRequest(@NotNull RestClientRequest request) {
    return toPsiHttpRequest(request, null);
  }

  @NotNull
  public static String toPsiHttpRequest(@NotNull RestClientRequest request, @Nullable String responseFileName) {
    return toPsiHttpRequest(request, responseFileName, false);
  }

  /**
   * Builds the text in a fixed order, because each part's position is what marks it in the
   * request-file syntax. Doc tags come first, then the request line, then headers, optional
   * Cookie, body, the "<>" response target and the separator. Headers the request actually sent
   * are added only when no earlier header has that name (case-insensitive). Host is pre-seeded in
   * that set, so a sent Host header is never copied.
   */
  @NotNull
  public static String toPsiHttpRequest(@NotNull RestClientRequest request, @Nullable String responseFileName, boolean addCookies) {
    StringBuilder result = new StringBuilder();

    appendDocComment(result, request.config);

    // Empty credentials are written as a tag line, ahead of the request line.
    if (request.isEmptyCredentials()) {
      result.append("# ")
            .append("@use-os-credentials")
            .append("\n");
    }

    result.append(StringUtil.notNullize(request.httpMethod));
    result.append(" ").append(request.getURL());

    // The query is appended only when parameters are enabled and present. Two parameters a=1 and
    // b=2 give "?a=1&b=2".
    if (request.parametersEnabled && !request.parameters.isEmpty()) {
      result.append("?").append(
        StringUtil.join(request.parameters, parameter -> parameter.getKey() + "=" + parameter.getValue(), "&")
      );
    }

    HashSet<String> alreadyAddedHeaders = new HashSet<>();
    alreadyAddedHeaders.add("host");

    // Authorization is written only for a non-empty scheme with username/password credentials. The
    // scheme is lowercased and then capitalized, so "BASIC" becomes "Basic user pass".
    if (request.authData != null) {
      String scheme = request.authData.getScope().getSchemeName();
      HttpRequestAuthCredentials authCredentials = request.authData.getAuthCredentials();

      if (StringUtil.isNotEmpty(scheme) && authCredentials instanceof HttpRequestAuthCredentials.UsernamePassword) {
        HttpRequestAuthCredentials.UsernamePassword usernamePassword = (HttpRequestAuthCredentials.UsernamePassword)authCredentials;
        result.append("\n").append("Authorization").append(": ");
        result.append(StringUtil.capitalize(StringUtil.toLowerCase(scheme))).append(" ").append(usernamePassword.getUserName())
              .append(" ").append(usernamePassword.getPassword());
        alreadyAddedHeaders.add("Authorization".toLowerCase(Locale.ROOT));
      }
    }

    // Explicit headers are written as given, without checking them against the seen-names set.
    if (!request.headers.isEmpty()) {
      result.append("\n").append(StringUtil.join(request.headers, pair -> pair.getKey() + ": " + pair.getValue(), "\n"));
    }

    // The seen-names set gets the explicit header names only in this branch, because it is needed
    // only to filter the sent headers.
    if (!request.getActualSentHeaders().isEmpty()) {
      for (RestClientRequest.KeyValuePair headPair : request.headers) {
        alreadyAddedHeaders.add(headPair.getKey().toLowerCase(Locale.ROOT));
      }

      List<RestClientRequest.KeyValuePair> newHeaders = ContainerUtil.filter(
        request.getActualSentHeaders(),
        keyValuePair -> !alreadyAddedHeaders.contains(keyValuePair.getKey().toLowerCase(Locale.ROOT))
      );
      if (!newHeaders.isEmpty()) {
        result.append("\n").append(StringUtil.join(newHeaders, pair -> pair.getKey() + ": " + pair.getValue(), "\n"));
      }
    }

    // Cookies go on one Cookie line, as "name=value" pairs joined by "; ", and only when the
    // caller asks for them.
    if (addCookies && !request.biscuits.isEmpty()) {
      result.append("\n");
      result.append("Cookie: ");
      result.append(StringUtil.join(request.biscuits, biscuit -> biscuit.getName() + "=" + biscuit.getValue(), "; "));
    }

    // Body sources are mutually exclusive, with priority multipart, then input files, then inline
    // text.
    if (request.isFileUpload && !request.formBodyPart.isEmpty()) {
      result.append("\n\n");

      // Each part is preceded by "--" plus the boundary, and the whole body closes with
      // "--boundary--".
      for (RestClientFormBodyPart part : request.formBodyPart) {
        result.append("--")
          .append(request.multipartBoundary);
        result.append("\n").append(part.toPsiRepresentation()).append("\n");
      }
      result.append("--").append(request.multipartBoundary)
        .append("--");
    }
    else if (request.haveFileToSend && StringUtil.isNotEmpty(request.filesToSend)) {
      // filesToSend holds several paths joined by the platform path separator. On Unix,
      // "a.txt:b.txt" becomes the lines "< a.txt" and "< b.txt".
      String inputFiles = Arrays.stream(request.filesToSend.split(File.pathSeparator))
        .map(s -> INPUT_SIGN + s)
        .collect(Collectors.joining("\n"));
      result.append("\n\n");
      result.append(inputFiles);
    }
    else if (request.haveTextToSend && StringUtil.isNotEmpty(request.textToSend)) {
      result.append("\n\n");
      // Line separators are normalized before the text goes into the document.
      result.append(StringUtil.convertLineSeparators(request.textToSend));
    }

    if (StringUtil.isNotEmpty(responseFileName)) {
      result.append("\n\n");
      result.append("<> ").append(responseFileName);
    }

    result.append("\n\n").append(REQUEST_SEPARATOR).append("\n\n");
    return result.toString();
  }

  public static void appendDocComment(@NotNull StringBuilder result, @NotNull HttpRequestConfig config) {
    if (!config.myFollowRedirects) {
      result.append("# ")
            .append("@no-redirect")
            .append("\n");
    }
    if (!config.myLogResponse) {
      result.append("# ")
            .append("@no-log")
            .append("\n");
    }
    if (!config.mySaveCookies) {
      result.append("# ")
            .append("@no-cookie-jar")
            .append("\n");
    }
  }

  /**
   * Cookies from the helper service, when one is registered, are loaded into the converted request
   * first. Cookie headers are then turned into biscuits, so both sources end up in the same
   * collection.
   */
  public static @NotNull RestClientRequest toRestClientRequest(@NotNull HttpRequest element,
                                                               @NotNull HttpRequestVariableSubstitutor substitutor) throws HttpRequestValidationException {
    RestClientRequest request = convertFromHttpRequest(element, substitutor, new RestClientRequestBuilder());
    HttpRequestExecutionHelperService executionHelperService = HttpRequestExecutionHelperService.getInstance();
    if (executionHelperService != null) {
      executionHelperService.loadCookieToRequest(element.getProject(), request);
    }
    HttpRequestHandler.convertCookieHeadersToBiscuits(request);
    return request;
  }

  @NotNull
  public static <T, R extends RequestBuilder.RequestFormBodyPart> T convertFromHttpRequest(@NotNull HttpRequest element,
                                                                                           @NotNull HttpRequestVariableSubstitutor substitutor,
                                                                                           @NotNull RequestBuilder<T, R> requestBuilder)
    throws HttpRequestValidationException {
    // All PSI access happens inside one read action. Validation exceptions thrown inside propagate
    // out to the caller.
    return ReadAction.compute(() -> {
      HttpRequestTarget requestTarget = element.getRequestTarget();
      String url = element.getHttpUrl(substitutor);
      // An empty substituted URL stops the conversion before anything is set on the builder.
      if (StringUtil.isEmpty(url)) throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.url.is.invalid"));
      requestBuilder.withUrl(url);
      requestBuilder.withMethod(element.getHttpMethod());

      // Protocol is set only when its text matches one of the supported versions; otherwise the
      // builder keeps its own default.
      RequestBuilder.HttpProtocol protocol = getProtocolValue(HttpRequestPsiUtils.getProtocol(element));
      if (protocol != null) {
        requestBuilder.withProtocol(protocol);
      }

      HttpQuery query = requestTarget != null ? requestTarget.getQuery() : null;
      if (query != null) {
        // The query callback throws when a parameter's key substitutes to empty, naming that
        // parameter's text. A null value becomes an empty string.
        requestBuilder.withQueryParameters(urlBuilder -> {
          for (HttpQueryParameter parameter : query.getQueryParameterList()) {
            String key = parameter.getKey(substitutor);
            String value = parameter.getValue(substitutor);
            if (StringUtil.isNotEmpty(key)) {
              urlBuilder.addQueryParameter(key, StringUtil.notNullize(value));
            }
            else {
              throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.query.is.invalid", parameter.getText()));
            }
          }
        });
      }

      for (HttpHeaderField field : element.getHeaderFieldList()) {
        String fieldName = field.getHeaderFieldName().getText();
        // Each header goes through a name-specific preprocessor, which decides how the header
        // reaches the builder.
        HttpHeaderFieldPreprocessor.create(fieldName).addHeader(requestBuilder, field, substitutor);
      }

      buildBody(element, substitutor, requestBuilder);
      // Config comes after the body, and the credential and SSL steps follow. All of them read
      // only the PSI and the substitutor.
      requestBuilder.withConfig(toRequestConfig(element));

      HttpDocComment docComment = HttpRequestPsiUtils.findDocComment(element);
      boolean useOsCredentials = docComment != null && ContainerUtil.exists(docComment.getTags(), tag -> tag instanceof HttpDocUseOsCredentialsTag);
      if (useOsCredentials) {
        requestBuilder.withEmptyCredentials();
      }

      // SSL settings come from the substitutor's environment, so only the concrete substitutor
      // type can supply them.
      if (substitutor instanceof HttpRequestVariableSubstitutorImpl) {
        HttpRequestVariableSubstitutorImpl substitutorImpl = (HttpRequestVariableSubstitutorImpl)substitutor;
        requestBuilder.withSslConfiguration(substitutorImpl.getEnvironment().getSslConfiguration());
      }

      HttpOutputFile file = element.getOutputFile();
      if (file != null) {
        HttpOutputFilePath filePath = file.getOutputFilePath();
        if (filePath != null) {
          // The output path is substituted, and its force flag passed along. Nothing is set when
          // there is no output file or no path.
          requestBuilder.withUserDefinedOutputFilePath(filePath.getPresentablePath(substitutor), file.isForce());
        }
      }

      return requestBuilder.build();
    });
  }

  /**
   * Picks the builder call by body type. A message group holding exactly one input file is sent as
   * that file, and any other non-empty group is concatenated into text. An empty group or an
   * unrecognized body type leaves the builder without a body.
   */
  public static <T, R extends RequestBuilder.RequestFormBodyPart> void buildBody(@NotNull HttpRequest element,
                                                                                 @NotNull HttpRequestVariableSubstitutor substitutor,
                                                                                 @NotNull RequestBuilder<T, R> requestBuilder) throws HttpRequestValidationException {
    HttpRequestBody body = element.getRequestBody();
    if (body instanceof HttpRequestMessagesGroup) {
      List<HttpRequestMessage> messages = ((HttpRequestMessagesGroup)body).getRequestMessageList();
      if (!messages.isEmpty()) {
        if (messages.size() == 1 && messages.get(0) instanceof HttpInputFile) {
          requestBuilder.withFileToSend(getFileToSend((HttpInputFile)messages.get(0), substitutor));
        }
        else {
          requestBuilder.withTextToSend(getTextToSend(element.getContainingFile(), messages, substitutor));
        }
      }
    }
    else if (body instanceof HttpMultipartMessage) {
      // The boundary comes from the request's Content-Type header and may be null when none is
      // declared.
      requestBuilder.withMultipartBody(getMultipartBoundary(element),
                                       multipartBodyBuilder -> {
                                         List<HttpMultipartField> fields = ((HttpMultipartMessage)body).getMultipartFieldList();
                                         // The field index is passed on so an unnamed part can use
                                         // its position as its name.
                                         for (int i = 0; i < fields.size(); i++) {
                                           HttpMultipartField field = fields.get(i);
                                           R bodyPart = newBodyPartBuilder(field, substitutor, i, multipartBodyBuilder);
                                           for (HttpHeaderField headerField : field.getHeaderFieldList()) {
                                             bodyPart.addHeader(headerField.getName(), headerField.getValue(substitutor));
                                           }
                                           multipartBodyBuilder.addFormBodyPart(bodyPart);
                                         }
                                       }
      );
    }
    else if (body instanceof HttpFormUrlencodedBody) {
      HttpFormUrlencodedBody formUrlencodedBody = (HttpFormUrlencodedBody)body;
      requestBuilder.withTextToSend(getTextToSend(formUrlencodedBody, substitutor));
    }
  }

  @NotNull
  private static String getTextToSend(@NotNull HttpFormUrlencodedBody body, @NotNull HttpRequestVariableSubstitutor substitutor) {
    // Parameters are joined as "key=value" with "&"; a null value leaves just "key=". For example,
    // a=1 and b with no value give "a=1&b=".
    return body.getFormUrlencodedParameterList().stream()
      .map(parameter -> {
        String result = parameter.getKey(substitutor) + "=";
        String value = parameter.getValue(substitutor);
        if (value != null) {
          result += value;
        }
        return result;
      })
      .collect(Collectors.joining("&"));
  }

  @NotNull
  public static HttpRequestConfig toRequestConfig(@NotNull HttpRequest request) {
    HttpDocComment docComment = HttpRequestPsiUtils.findDocComment(request);
    final boolean isHttpMethod = HttpClientExtensionLexemesDefaultManager.getMethods().contains(request.getHttpMethod());
    boolean followRedirects =
      isHttpMethod && (docComment == null || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoRedirectTag.class).isEmpty());
    boolean logResponse =
      docComment == null || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoLogResponseTag.class).isEmpty();
    boolean saveCookies =
      isHttpMethod && (docComment == null || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoCookieJarTag.class).isEmpty());
    return new HttpRequestConfig(followRedirects, logResponse, saveCookies);
  }

  @Nullable
  private static String getMultipartBoundary(@NotNull HttpRequest request) {
    HttpHeaderField headerField = request.getHeaderField("Content-Type");
    if (headerField != null) {
      HttpHeaderFieldValue contentType = headerField.getHeaderFieldValue();
      return contentType != null ? contentType.getHeaderFieldOption("boundary") : null;
    }
    return null;
  }

  @NotNull
  public static <R extends RequestBuilder.RequestFormBodyPart> R newBodyPartBuilder(@NotNull HttpMultipartField field,
                                                                                    @NotNull HttpRequestVariableSubstitutor substitutor,
                                                                                    int index,
                                                                                    @NotNull RequestBuilder.MultipartBodyBuilder<R> builderFactory) throws HttpRequestValidationException {
    // Part name is the description's "name" option, falling back to the field index. The third
    // field without a name is called "2".
    HttpHeaderFieldValue description = field.getMultipartFieldDescription();
    String name = description != null ? description.getHeaderFieldOption("name") : String.valueOf(index);
    if (StringUtil.isEmpty(name)) {
      name = String.valueOf(index);
    }
    String filename = description != null ? description.getHeaderFieldOption("filename") : null;
    // A non-empty filename makes a file part; otherwise the field's messages are joined into a
    // string part.
    if (StringUtil.isNotEmpty(filename)) {
      // now we can get a file part or a set of text and variables (including references to files)
      File fileToUpload = getFileToUpload(field, filename, substitutor);
      return builderFactory.createPartForFile(name, filename, fileToUpload, getContentType(field, substitutor));
    }
    else {
      String text = getTextToSend(field.getContainingFile(), field.getRequestMessages(), substitutor);
      return builderFactory.createPartForString(name, text, getContentType(field, substitutor));
    }
  }

  @NotNull
  private static RequestBuilder.ContentTypeInfo getContentType(@NotNull HttpRequestContentDescriptor descriptor, @NotNull HttpRequestVariableSubstitutor substitutor) {
    List<HttpHeaderField> fields = descriptor.getHeaderFieldList();
    Pair<String, String> contentTypeAndMime = parseContentTypeAndMime(descriptor, fields, substitutor);
    HttpHeaderField acceptHeader = HttpRequestContentDescriptorImpl.getHeaderField(fields, "Accept-Charset");
    String charset = acceptHeader != null ? acceptHeader.getValue(substitutor) : null;
    return new RequestBuilder.ContentTypeInfo(contentTypeAndMime.first, contentTypeAndMime.second, charset);
  }

  @NotNull
  private static Pair<String, String> parseContentTypeAndMime(@NotNull HttpRequestContentDescriptor descriptor,
                                                              @NotNull List<HttpHeaderField> fields,
                                                              @NotNull HttpRequestVariableSubstitutor substitutor) {
    // The descriptor's MIME type is reported only when a Content-Type header exists and the MIME
    // type is non-empty. With no Content-Type header, both values are null.
    HttpHeaderField contentTypeHeaderField =
      HttpRequestContentDescriptorImpl.getHeaderField(fields, "Content-Type");
    String mimeType = descriptor.getMimeType();
    if (contentTypeHeaderField != null) {
      String value = contentTypeHeaderField.getValue(substitutor);
      // The Content-Type value is lowercased after substitution.
      return Pair.create(StringUtil.toLowerCase(value), StringUtil.isNotEmpty(mimeType) ? mimeType : null);
    }
    return Pair.create(null, null);
  }

  @NotNull
  private static File getFileToUpload(@NotNull HttpMultipartField field,
                                      @NotNull String filename,
                                      @Nullable HttpRequestVariableSubstitutor substitutor) throws HttpRequestValidationException {
    List<HttpRequestMessage> messages = field.getRequestMessages();
    // A field whose only message is an input file uploads that file, resolved as a request body
    // file would be.
    if (messages.size() == 1 && messages.get(0) instanceof HttpInputFile) {
      return getFileToSend((HttpInputFile)messages.get(0), substitutor);
    }
    else {
      // Any other content is substituted, joined and written to a new temp .txt file. A write
      // failure is reported with the part's filename.
      File file;
      try {
        file = FileUtil.createTempFile(DEFAULT_TMP_INPUT_FILE_NAME, ".txt");
        FileUtil.writeToFile(file, getTextToSend(field.getContainingFile(), messages, substitutor));
      }
      catch (IOException e) {
        throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.cannot.create.file", filename));
      }
      return file;
    }
  }

  @NotNull
  private static String getTextToSend(@Nullable PsiFile file, @NotNull List<HttpRequestMessage> messages, @Nullable HttpRequestVariableSubstitutor substitutor)
    throws HttpRequestValidationException {
    String lineSeparator;
    // The separator only matters with two or more messages, so only then is it taken from the
    // editor file's own line-separator setting. Otherwise the system separator is used.
    if (file != null && messages.size() >= 2) {
      lineSeparator = FileDocumentManager.getInstance().getLineSeparator(file.getVirtualFile(), file.getProject());
    }
    else {
      lineSeparator = LineSeparator.getSystemLineSeparator().getSeparatorString();
    }
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < messages.size(); i++) {
      HttpRequestMessage message = messages.get(i);
      if (message instanceof HttpMessageBody) {
        result.append(fillVariables(message.getText(), substitutor, message.getProject(), HttpRequestVariableSubstitutionKey.insideElementKeyFactory(message)));
      }
      else if (message instanceof HttpInputFile) {
        String url = resolveFileUrl((HttpInputFile)message);
        result.append(fillVariables(loadFileContent(url), substitutor, message.getProject(), HttpRequestVariableSubstitutionKey.insideExternalFileKeyFactory(url)));
      }
      if (i != messages.size() - 1) {
        result.append(lineSeparator);
      }
    }
    return result.toString();
  }

  @NotNull
  public static String fillVariables(@NotNull String messageBody,
                                     @Nullable HttpRequestVariableSubstitutor substitutor,
                                     @NotNull Project project,
                                     @Nullable HttpRequestVariableSubstitutionKey.KeyFactory keyFactory) {
    if (substitutor != null) {
      List<TextRange> variablesRanges = HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBody);
      if (!variablesRanges.isEmpty()) {
        StringBuilder result = new StringBuilder(messageBody.length());
        int lastVariableRangeEndOffset = 0;
        for (TextRange variableRange : variablesRanges) {
          result.append(messageBody, lastVariableRangeEndOffset, variableRange.getStartOffset());
          String expressionText =
            HttpRequestPsiUtils.getVariableExpressionRange(messageBody, variableRange).substring(messageBody);
          String variableValue = substitutor.getVariableValue(expressionText, variableRange.substring(messageBody), project,
                                                              keyFactory != null ? keyFactory.withOffset(variableRange.getStartOffset()) : null);
          result.append(variableValue);
          lastVariableRangeEndOffset = variableRange.getEndOffset();
        }
        result.append(messageBody, lastVariableRangeEndOffset, messageBody.length());
        return result.toString();
      }
    }
    return messageBody;
  }

  /**
   * Without the helper service every file counts as text, so substitution is attempted.
   */
  private static boolean isTextFile(@NotNull File file) {
    HttpRequestExecutionHelperService helperService = HttpRequestExecutionHelperService.getInstance();
    return helperService == null || helperService.isTextFile(file);
  }

  @NotNull
  private static File getFileToSend(@NotNull HttpInputFile message, HttpRequestVariableSubstitutor substitutor) throws HttpRequestValidationException {
    String url = resolveFileUrl(message);
    if (!StringUtil.equals(VirtualFileManager.extractProtocol(url), URLUtil.JAR_PROTOCOL)) {
      String path = VfsUtilCore.urlToPath(url);
      File file = new File(PathUtil.toSystemDependentName(path));
      if (isTextFile(file)) {
        String fileContent = loadFileContent(url);
        String extension = PathUtil.getFileExtension(file.getName());
        String fileContentWithVariables =
          fillVariables(fileContent, substitutor, message.getProject(), HttpRequestVariableSubstitutionKey.insideExternalFileKeyFactory(url));
        if (extension != null && !StringUtil.equals(fileContent, fileContentWithVariables)) {
          return createTempFile(fileContentWithVariables, extension, FileUtilRt.getNameWithoutExtension(file.getName()));
        }
      }
      return new File(path);
    }
    else {
      // Content inside a jar can't be sent by path, so it is copied into a temp .txt file.
      String content = loadFileContent(url);
      return createTempFile(content, "txt", DEFAULT_TMP_INPUT_FILE_NAME);
    }
  }

  @NotNull
  private static File createTempFile(@NotNull String content, @NotNull String extension, @NotNull String filename)
    throws HttpRequestValidationException {
    File tmpFile;
    try {
      // The name is used as the temp-file prefix and the extension becomes the suffix after a dot.
      tmpFile = FileUtil.createTempFile(filename, "." + extension);
      FileUtil.writeToFile(tmpFile, content);
    }
    catch (IOException e) {
      throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.cannot.create.file.post"));
    }
    return tmpFile;
  }

  @NotNull
  private static String resolveFileUrl(@NotNull HttpInputFile message) throws HttpRequestValidationException {
    HttpFilePath filePath = message.getFilePath();
    if (filePath == null) {
      throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.file.path.is.empty"));
    }
    HttpRequestExecutionHelperService executionHelperService = HttpRequestExecutionHelperService.getInstance();
    PsiFile file = executionHelperService != null ? executionHelperService.resolveFilePath(filePath) : null;
    if (file != null) {
      return file.getVirtualFile().getUrl();
    }
    String path = filePath.getPresentablePath();
    if (OSAgnosticPathUtil.isAbsolute(path)) {
      return VfsUtilCore.pathToUrl(path);
    }
    else {
      Document document = PsiDocumentManager.getInstance(message.getProject()).getDocument(filePath.getContainingFile().getOriginalFile());
      VirtualFile vFile = message.getContainingFile().getOriginalFile().getVirtualFile();
      if (document != null && vFile != null) {
        int line = document.getLineNumber(filePath.getTextOffset());
        String errorPath = vFile.getPresentableUrl() + ":" + (line + 1);
        throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.file.path.is.invalid", path, errorPath));
      }
      throw new HttpRequestValidationException(HttpClientExecutorBundle.message("rest.client.request.file.path.is.invalid.fallback", path));
    }
  }

  @NotNull
  private static String loadFileContent(@NotNull String url) throws HttpRequestValidationException {
    try {
      String protocol = VirtualFileManager.extractProtocol(url);
      // Non-file URLs are tried through the virtual file system first. If that finds nothing, or
      // the URL is a plain file URL, the path is read straight from disk.
      if (!StringUtil.equals(protocol, URLUtil.FILE_PROTOCOL)) {
        VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();
        VirtualFile file = virtualFileManager.findFileByUrl(url);
        if (file != null) {
          return VfsUtilCore.loadText(file);
        }
      }
      return FileUtil.loadFile(new File(PathUtil.toSystemDependentName(VfsUtilCore.urlToPath(url))));
    }
    catch (IOException e) {
      // I/O failures become validation errors carrying the original message.
      throw new HttpRequestValidationException(e.getMessage());
    }
  }

  @Nullable
  private static RequestBuilder.HttpProtocol getProtocolValue(@Nullable PsiElement protocolElement) {
    if (protocolElement == null) {
      return null;
    }
    // Only the exact texts listed are recognized; anything else, including other casing, yields
    // null.
    switch (protocolElement.getText()) {
      case "HTTP/1.1":
        return RequestBuilder.HttpProtocol.HTTP_11;
      case "HTTP/1.0":
        return RequestBuilder.HttpProtocol.HTTP_10;
      case "HTTP/2":
        return RequestBuilder.HttpProtocol.HTTP_2;
      default:
        return null;
    }
  }
}
