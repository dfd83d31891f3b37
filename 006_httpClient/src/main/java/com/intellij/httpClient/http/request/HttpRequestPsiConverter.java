/*
 * Converts between HTTP request file PSI and executable request objects, in both directions.
 * toPsiHttpRequest renders a RestClientRequest back into request-file text: doc-comment tags, the
 * request line, headers, cookies, one body kind, an optional response reference and a closing
 * separator. convertFromHttpRequest walks a parsed request inside a read action and feeds URL,
 * method, protocol, query, headers, body, config, credentials, SSL settings and output path into
 * any RequestBuilder. toRestClientRequest wraps that walk and then adds cookies. The body helpers
 * resolve input-file references to URLs, load their content, substitute variables and fall back to
 * temporary files when substitution changes a file's content or the file sits inside a jar.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.converters.RequestBuilder;
import com.intellij.httpClient.execution.HttpRequestConfig;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.RestClientFormBodyPart;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.execution.RestClientRequestBuilder;
import com.intellij.httpClient.execution.impl.HttpRequestHandler;
import com.intellij.httpClient.http.request.documentation.comments.HttpDocComment;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoCookieJarTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoLogResponseTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoRedirectTag;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocUseOsCredentialsTag;
import com.intellij.httpClient.http.request.psi.HttpFilePath;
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
import com.intellij.httpClient.http.request.psi.HttpRequestMessage;
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.run.HttpClientExecutionController;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.microservices.url.UrlConstants;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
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
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceUtil;
import com.intellij.util.LineSeparator;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import one.util.streamex.StreamEx;

import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestPsiConverter {
    /**
     * Prefix for the temporary files created for multipart text parts written to disk and for
     * input files read out of a jar.
     */
    private static final String DEFAULT_TMP_INPUT_FILE_NAME = "http_request_input_file";
    /**
     * Marks an input-file line in rendered text; each path taken from filesToSend gets this
     * prefix.
     */
    private static final String INPUT_SIGN = "< ";
    /**
     * Written after every rendered request and exposed through getSeparator, so consecutive
     * requests in one text stay apart.
     */
    private static final String REQUEST_SEPARATOR = "###";

    public static @NotNull String getSeparator() {
        return REQUEST_SEPARATOR;
    }

    /**
     * Renders without a response file reference and without a Cookie header.
     */
    public static @NotNull String toPsiHttpRequest(@NotNull RestClientRequest request) {
        return toPsiHttpRequest(request, null);
    }

    public static @NotNull String toPsiHttpRequest(@NotNull RestClientRequest request, @Nullable String responseFileName) {
        return toPsiHttpRequest(request, responseFileName, false);
    }

    public static @NotNull String toPsiHttpRequest(@NotNull RestClientRequest request, @Nullable String responseFileName, boolean addCookies) {
        final StringBuilder result = new StringBuilder();
        appendDocComment(result, request.config);
        // Emits the same tag that convertFromHttpRequest reads back to call withEmptyCredentials,
        // so the flag survives a round trip.
        if (request.isEmptyCredentials()) {
            result.append("# ").append("@use-os-credentials").append("\n");
        }
        result.append(StringUtil.notNullize(request.httpMethod));
        result.append(" ");
        result.append(request.getURL());
        // Parameters are joined as they stand, with no encoding, and only when parameters are
        // enabled. Pairs a=1 and b=2 give "?a=1&b=2".
        if (request.parametersEnabled && !request.parameters.isEmpty()) {
            result.append("?");
            result.append(StringUtil.join(request.parameters, p -> p.getKey() + "=" + p.getValue(), "&"));
        }
        if (request.authData != null) {
            final String scheme = request.authData.getScope().getScheme();
            final Credentials credentials = request.authData.getAuthCredentials();
            // A header is written only for a non-empty scheme with username/password credentials;
            // any other credential type is dropped. The scheme is normalised, so "BASIC" gives
            // "Authorization: Basic user pass".
            if (StringUtil.isNotEmpty(scheme) && credentials instanceof UsernamePasswordCredentials) {
                result.append("\n");
                result.append("Authorization").append(": ");
                result.append(StringUtil.capitalize(StringUtil.toLowerCase(scheme))).append(" ");
                UsernamePasswordCredentials p = (UsernamePasswordCredentials)credentials;
                result.append(p.getUserName()).append(" ").append(p.getPassword());
            }
        }
        if (!request.headers.isEmpty()) {
            result.append("\n");
            result.append(StringUtil.join(request.headers, p -> p.getKey() + ": " + p.getValue(), "\n"));
        }

        // Cookies are written only on request, as one header with pairs joined by "; ", such as
        // "Cookie: a=1; b=2".
        if (addCookies && !request.biscuits.isEmpty()) {
            result.append("\n");
            result.append("Cookie: ");
            result.append(StringUtil.join(request.biscuits, p -> p.getName() + "=" + p.getValue(), "; "));
        }

        // The three body kinds are exclusive, checked in this order: multipart first, then input
        // files, then plain text. Each part is preceded by "--boundary", and "--boundary--" closes
        // the body.
        if (request.isFileUpload && !request.formBodyPart.isEmpty()) {
            result.append("\n\n");
            for (RestClientFormBodyPart part : request.formBodyPart) {
                result.append("--").append(request.multipartBoundary);
                result.append("\n").append(part.toPsiRepresentation()).append("\n");
            }
            result.append("--").append(request.multipartBoundary).append("--");
        }
        else if (request.haveFileToSend && StringUtil.isNotEmpty(request.filesToSend)) {
            // filesToSend holds several paths split by the platform path separator;
            // "/a.json:/b.json" on Unix becomes "< /a.json" and "< /b.json" on separate lines.
            final String inputFiles = StreamEx.of(request.filesToSend.split(File.pathSeparator))
                    .map(path -> INPUT_SIGN + path)
                    .joining("\n");
            result.append("\n\n");
            result.append(inputFiles);
        }
        else if (request.haveTextToSend && StringUtil.isNotEmpty(request.textToSend)){
            result.append("\n\n");
            // Line separators are converted to "\n" so the text matches the other lines built
            // here.
            result.append(StringUtil.convertLineSeparators(request.textToSend));
        }
        if (StringUtil.isNotEmpty(responseFileName)) {
            result.append("\n\n");
            // The "<> name" line points the request at a saved response file.
            result.append("<> ").append(responseFileName);
        }
        // Blank lines around the separator let another request be appended straight after.
        result.append("\n\n").append(REQUEST_SEPARATOR).append("\n\n");
        return result.toString();
    }

    /**
     * Writes one tag line for each disabled option, so a config with all three options enabled
     * adds nothing. These are the tags toRequestConfig looks for when parsing.
     */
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
     * Builds the request first, then merges cookies from the project's cookie jar, then turns
     * Cookie headers into biscuits; both cookie steps act on the finished request object.
     */
    public static @NotNull RestClientRequest toRestClientRequest(@NotNull HttpRequest element,
                                                                 @NotNull HttpRequestVariableSubstitutor substitutor)
            throws HttpRequestValidationException {
        final RestClientRequest request = convertFromHttpRequest(element, substitutor, new RestClientRequestBuilder());
        HttpClientExecutionController.loadCookiesFromJar(element.getProject(), request);
        HttpRequestHandler.convertCookieHeadersToBiscuits(request);
        return request;
    }

    public static @NotNull <T, R extends RequestBuilder.RequestFormBodyPart>
    T convertFromHttpRequest(@NotNull HttpRequest element,
                             @NotNull HttpRequestVariableSubstitutor substitutor,
                             @NotNull RequestBuilder<T, R> requestBuilder) throws HttpRequestValidationException {
        // All PSI access happens inside one read action; a validation exception thrown anywhere in
        // the lambda leaves the action and reaches the caller, so the builder's build is never
        // reached.
        return ReadAction.compute(() -> {
            final HttpRequestTarget target = element.getRequestTarget();
            final String url = element.getHttpUrl(substitutor);
            // An empty resolved URL aborts before any builder method is called.
            if (StringUtil.isEmpty(url)) {
                throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.url.is.invalid"));
            }
            requestBuilder.withUrl(url);
            requestBuilder.withMethod(element.getHttpMethod());
            // Only exact protocol texts map to a value; otherwise the builder keeps its own
            // default.
            RequestBuilder.HttpProtocol protocol = getProtocolValue(HttpRequestPsiUtils.getProtocol(element));
            if (protocol != null) {
                requestBuilder.withProtocol(protocol);
            }
            HttpQuery query = target != null ? target.getQuery() : null;
            if (query != null) {
                requestBuilder.withQueryParameters(queryBuilder -> {
                    for (HttpQueryParameter parameter : query.getQueryParameterList()) {
                        String key = parameter.getKey(substitutor);
                        String value = parameter.getValue(substitutor);
                        // A parameter whose key is empty after substitution fails the whole
                        // conversion, with the parameter text in the message; a missing value
                        // becomes an empty string.
                        if (StringUtil.isNotEmpty(key)) {
                            queryBuilder.addQueryParameter(key, StringUtil.notNullize(value));
                        }
                        else {
                            throw  new HttpRequestValidationException(RestClientBundle.message("rest.client.request.query.is.invalid", parameter.getText()));
                        }
                    }
                });
            }
            for (HttpHeaderField field : element.getHeaderFieldList()) {
                final String fieldName = field.getHeaderFieldName().getText();
                // Each header is handled by a preprocessor chosen from its literal name text,
                // which then adds it to the builder itself.
                HttpHeaderFieldPreprocessor.create(fieldName).addHeader(requestBuilder, field, substitutor);
            }
            HttpRequestBody body = element.getRequestBody();
            if (body instanceof HttpRequestMessagesGroup) {
                final List<HttpRequestMessage> messages = ((HttpRequestMessagesGroup)body).getRequestMessageList();
                if (!messages.isEmpty()) {
                    // Only a body made of exactly one input-file reference is sent as a file. Text
                    // followed by "< extra.json", or two file references, is concatenated into
                    // text instead.
                    if (messages.size() == 1 && messages.get(0) instanceof HttpInputFile) {
                        requestBuilder.withFileToSend(getFileToSend((HttpInputFile)messages.get(0), substitutor));
                    }
                    else {
                        requestBuilder.withTextToSend(getTextToSend(element.getContainingFile(), messages, substitutor));
                    }
                }
            } else if (body instanceof HttpMultipartMessage) {
                // The boundary comes from the Content-Type header and may be null when that header
                // or its boundary option is absent.
                requestBuilder.withMultipartBody(
                 getMultipartBoundary(element),
                 multipartBodyBuilder -> {
                     List<HttpMultipartField> fields = ((HttpMultipartMessage)body).getMultipartFieldList();
                     for(int i = 0; i < fields.size(); i++) {
                         HttpMultipartField field = fields.get(i);
                         // The loop index is passed so a part without a name can be named after
                         // its position.
                         R bodyPart = newBodyPartBuilder(field, substitutor, i, multipartBodyBuilder);

                         for (HttpHeaderField header : field.getHeaderFieldList()) {
                             // Part headers are added after the part is created, using the
                             // substituted values.
                             bodyPart.addHeader(header.getName(), header.getValue(substitutor));
                         }
                         multipartBodyBuilder.addFormBodyPart(bodyPart);
                     }
                 });
            }
            requestBuilder.withConfig(toRequestConfig(element));

            HttpDocComment docComment = HttpRequestPsiUtils.findDocComment(element);
            // Only the @use-os-credentials tag matters here; any other tag is ignored.
            boolean useOsCredentials = docComment != null && docComment.getTags().stream().anyMatch(t -> t instanceof HttpDocUseOsCredentialsTag);
            if (useOsCredentials) {
                requestBuilder.withEmptyCredentials();
            }

            // SSL settings come from the environment the substitutor resolves variables against.
            requestBuilder.withSslConfiguration(substitutor.getEnvironment().getSslConfiguration());

            HttpOutputFile outputFile = element.getOutputFile();
            if (outputFile != null) {
                HttpOutputFilePath outputFilePath = outputFile.getOutputFilePath();
                // An output file without a path is ignored; otherwise the substituted path is
                // passed along with the force flag.
                if (outputFilePath != null) {
                    requestBuilder.withUserDefinedOutputFilePath(outputFilePath.getPresentablePath(substitutor), outputFile.isForce());
                }
            }

            return requestBuilder.build();
        });
    }

    /**
     * Each flag starts enabled and is cleared by its tag. Redirects and the cookie jar also need
     * the method to be in HTTP_METHODS, so a method outside that set gets both off even with no
     * doc comment, while logging depends on the no-log tag alone.
     */
    public static @NotNull HttpRequestConfig toRequestConfig(@NotNull HttpRequest request) {
        HttpDocComment docComment = HttpRequestPsiUtils.findDocComment(request);

        boolean isHttpMethod = UrlConstants.HTTP_METHODS.contains(request.getHttpMethod());
        boolean followRedirects = isHttpMethod
                && (docComment == null
                || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoRedirectTag.class).isEmpty());
        boolean logResponse = docComment == null
                || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoLogResponseTag.class).isEmpty();
        boolean saveCookies = isHttpMethod
                && (docComment == null
                || ContainerUtil.filterIsInstance(docComment.getTags(), HttpDocNoCookieJarTag.class).isEmpty());

        return new HttpRequestConfig(followRedirects, logResponse, saveCookies);
    }

    @Nullable
    private static String getMultipartBoundary(@NotNull HttpRequest request) {
        // For "multipart/form-data; boundary=abc" this returns "abc"; a missing header, value or
        // option gives null.
        HttpHeaderField field = request.getHeaderField("Content-Type");
        if (field != null) {
            HttpHeaderFieldValue contentType = field.getHeaderFieldValue();
            return contentType != null ? contentType.getHeaderFieldOption("boundary") : null;
        }
        return null;
    }

    /**
     * The part name is the description's name option, falling back to the part index, so a
     * nameless third part is named "2". A non-empty filename option makes a file part; otherwise
     * the part's messages become its string content.
     */
    public static @NotNull <R extends RequestBuilder.RequestFormBodyPart>
    R newBodyPartBuilder(@NotNull HttpMultipartField field,  @NotNull HttpRequestVariableSubstitutor substitutor,
                                int partNumber, @NotNull RequestBuilder.MultipartBodyBuilder<R> builderFactory) throws HttpRequestValidationException {

        HttpHeaderFieldValue description = field.getMultipartFieldDescription();

        String name = description != null
                ? description.getHeaderFieldOption("name")
                : String.valueOf(partNumber);
        if (StringUtil.isEmpty(name)) {
            name = String.valueOf(partNumber);
        }

        String filename = description != null
                ? description.getHeaderFieldOption("filename")
                : null;
        if (StringUtil.isNotEmpty(filename)) {
            return builderFactory.createPartForFile(
                name,
                filename,
                getFileToUpload(field, filename, substitutor),
                field.getContentType(substitutor)
            );
        }
        else {
            return builderFactory.createPartForString(
                name,
                getTextToSend(field.getContainingFile(), field.getRequestMessages(), substitutor),
                field.getContentType(substitutor)
            );
        }
    }


    /**
     * fieldName receives the part's filename and appears only in the error message. A single
     * input-file reference is reused through getFileToSend; any other content is written to a new
     * temporary .txt file.
     */
    private @NotNull static File getFileToUpload(@NotNull HttpMultipartField field, @NotNull String fieldName,
                                                         @Nullable HttpRequestVariableSubstitutor substitutor) throws HttpRequestValidationException {
        List<HttpRequestMessage> messages = field.getRequestMessages();
        if (messages.size() == 1 && messages.get(0) instanceof HttpInputFile) {
            return getFileToSend((HttpInputFile)messages.get(0), substitutor);
        }
        //Trying to create temp file
        File file;
        try {
            file = FileUtil.createTempFile(DEFAULT_TMP_INPUT_FILE_NAME, ".txt");
            FileUtil.writeToFile(file, getTextToSend(field.getContainingFile(), messages, substitutor));
        }
        catch (IOException ex) {
            throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.cannot.create.file", fieldName));
        }
        return file;
    }

    private static @NotNull String getTextToSend(@Nullable PsiFile file,
                                                @NotNull List<HttpRequestMessage> messages,
                                                @Nullable HttpRequestVariableSubstitutor substitutor) throws HttpRequestValidationException {
        // The file's own line separator joins messages only when there are at least two. With one
        // message no separator is ever appended, so the system separator in the other branch has
        // no effect.
        final String lineSeparator = file != null && messages.size() >= 2
                ? FileDocumentManager.getInstance().getLineSeparator(file.getVirtualFile(), file.getProject())
                : LineSeparator.getSystemLineSeparator().getSeparatorString();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            final HttpRequestMessage message = messages.get(i);
            // A message that is neither body text nor an input file adds nothing, yet a separator
            // is still placed after it if it is not last.
            if (message instanceof HttpMessageBody) {
                result.append(fillVariables(message.getText(), substitutor, message.getProject()));
            }
            else if (message instanceof HttpInputFile) {
                // Referenced file content is loaded and then has its variables substituted, just
                // like inline text.
                result.append(fillVariables(loadFileContent(resolveFileUrl((HttpInputFile)message)), substitutor, message.getProject()));
            }
            // Separators go only between messages, never after the last one.
            if (i != messages.size() - 1) {
                result.append(lineSeparator);
            }
        }
        return result.toString();
    }

    /**
     * Copies the text between variable ranges and replaces each range with the substitutor's
     * value; for "id={{x}}!" with one range over "{{x}}" the result is "id=" + value + "!". The
     * ranges must arrive in ascending, non-overlapping order, since the text between them is
     * copied by offset. A null substitutor, or text without variables, returns the input
     * unchanged.
     */
    public static @NotNull String fillVariables(@NotNull String messageBody,
                                                @Nullable HttpRequestVariableSubstitutor substitutor, @NotNull Project project) {
        if (substitutor != null) {
            List<TextRange> variablesRanges = HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBody);
            if (!variablesRanges.isEmpty()) {
                final StringBuilder result = new StringBuilder(messageBody.length());
                int lastVariableRangeEndOffset = 0;
                for (TextRange variableRange : variablesRanges) {
                    result.append(messageBody, lastVariableRangeEndOffset, variableRange.getStartOffset());
                    // The substitutor gets both the bare variable name and the full matched text.
                    final String variableValue = substitutor.getVariableValue(
                        HttpRequestPsiUtils.getVariableNameRange(messageBody, variableRange).substring(messageBody),
                        variableRange.substring(messageBody),
                        project);
                    result.append(variableValue);
                    lastVariableRangeEndOffset = variableRange.getEndOffset();
                }
                result.append(messageBody, lastVariableRangeEndOffset, messageBody.length());
                return result.toString();
            }
        }
        return messageBody;
    }

    private static boolean isTextFile(@NotNull File file) {
        // Directories never count as text; any other file counts only when its name maps to a
        // non-binary file type.
        final FileType fileType = file.isDirectory() ? null : FileTypeManager.getInstance().getFileTypeByFileName(file.getName());
        return fileType != null && !fileType.isBinary();
    }

    /**
     * Files outside a jar are normally sent from their own path. A text file with an extension
     * whose content changes under substitution is sent as a temporary copy that keeps its base
     * name and extension, so data.json containing {{id}} goes out with the value filled in. Binary
     * files and files without variables keep their original path.
     */
    private static @NotNull File getFileToSend(@NotNull HttpInputFile message, HttpRequestVariableSubstitutor substitutor) throws HttpRequestValidationException {
        final String url = resolveFileUrl(message);
        if (!StringUtil.equals(VirtualFileManager.extractProtocol(url), "jar")) {
            final String path = VfsUtilCore.urlToPath(url);
            final File file = new File(PathUtil.toSystemDependentName(path));
            if (isTextFile(file)) {
                final String fileContent = loadFileContent(url);
                final String extension = PathUtil.getFileExtension(file.getName());
                final String fileContentWithVariables = fillVariables(fileContent, substitutor, message.getProject());
                if (extension != null && !StringUtil.equals(fileContent, fileContentWithVariables)) {
                    return createTempFile(fileContentWithVariables, extension, FileUtilRt.getNameWithoutExtension(file.getName()));
                }
            }
            return new File(path);
        }
        else { // input file lies inside a jar archive
            return createTempFile(loadFileContent(url), "txt", DEFAULT_TMP_INPUT_FILE_NAME);
        }
    }

    private static @NotNull File createTempFile(@NotNull String content, @NotNull String extension, @NotNull String filename) throws HttpRequestValidationException {
        final File tmpFile;
        try {
            // The dot is added here, so callers pass extensions without one.
            tmpFile = FileUtil.createTempFile(filename, "." + extension);
            FileUtil.writeToFile(tmpFile, content);
        }
        catch (IOException e) {
            // The IOException is replaced by a generic validation message and its cause is not
            // kept.
            throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.cannot.create.file.post"));
        }
        return tmpFile;
    }

    /**
     * Resolution order: a reference that resolves to a PSI file gives that file's URL; failing
     * that, an absolute path gives a file URL; any other path fails.
     */
    private static @NotNull String resolveFileUrl(@NotNull HttpInputFile message) throws HttpRequestValidationException {
        final HttpFilePath filePath = message.getFilePath();
        if (filePath == null) throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.file.path.is.empty"));
        final PsiFile file = FileReferenceUtil.findFile(filePath);
        if (file != null) {
            return file.getVirtualFile().getUrl();
        }
        final String path = filePath.getPresentablePath();
        if (OSAgnosticPathUtil.isAbsolute(path)) {
            return VfsUtilCore.pathToUrl(path);
        }
        // When the document and virtual file are known, the error names the location as
        // "file:line"; the stored line is zero-based, so index 4 is shown as ":5".
        final Document document = PsiDocumentManager.getInstance(message.getProject()).getDocument(filePath.getContainingFile().getOriginalFile());
        final VirtualFile currentFile = message.getContainingFile().getOriginalFile().getVirtualFile();
        if (document != null && currentFile != null) {
            int line = document.getLineNumber(filePath.getTextOffset());
            String errorPath = currentFile.getPresentableUrl() + ":" + (line + 1);
            throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.file.path.is.invalid", path, errorPath));
        }
        else {
            throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.file.path.is.invalid.fallback", path));
        }
    }

    private static @NotNull String loadFileContent(@NotNull String url) throws HttpRequestValidationException {
        try {
            // URLs with a protocol other than "file", such as jar, are read through the virtual
            // file system; file URLs, and any URL the VFS can't find, are read straight from disk.
            if (!StringUtil.equals(VirtualFileManager.extractProtocol(url), "file")) {
                final VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
                if (file != null) {
                    return VfsUtilCore.loadText(file);
                }
            }
            return FileUtil.loadFile(new File(PathUtil.toSystemDependentName(VfsUtilCore.urlToPath(url))));
        }
        catch (IOException ex) {
            // Read failures surface as validation errors carrying the IOException's message.
            throw new HttpRequestValidationException(ex.getMessage());
        }
    }

    private static @Nullable RequestBuilder.HttpProtocol getProtocolValue(@Nullable PsiElement protocolElement) {
        if (protocolElement == null) return null;
        // The match is exact and case-sensitive, so "http/1.1" or any unlisted version gives null
        // and the builder default applies.
        switch (protocolElement.getText()) {
            case "HTTP/1.0": return RequestBuilder.HttpProtocol.HTTP_10;
            case "HTTP/1.1": return RequestBuilder.HttpProtocol.HTTP_11;
            case "HTTP/2": return RequestBuilder.HttpProtocol.HTTP_2;
            default: return null;
        }
    }
}
