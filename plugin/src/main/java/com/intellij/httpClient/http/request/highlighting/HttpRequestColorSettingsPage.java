/*
 * Supplies the editor color settings page for the HTTP request language. The platform reads the
 * descriptor array to build the list of recolorable elements, runs the syntax highlighter over the
 * demo text, and then overlays the keys named by the markup tags in that text through the tag map.
 * Rainbow coloring is limited to request parameter names, and the page is tied to one language
 * through getLanguage.
 */
package com.intellij.httpClient.http.request.highlighting;

import com.intellij.httpClient.RestClientIcons;
import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.RainbowColorSettingsPage;

import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import static com.intellij.httpClient.execution.RestClientBundle.message;
import static com.intellij.httpClient.http.request.highlighting.HttpRequestSyntaxHighlighter.*;

/**
 * Stateless apart from the shared descriptor array, so every method returns a fixed answer or a
 * fresh object.
 */
final class HttpRequestColorSettingsPage implements RainbowColorSettingsPage {

  /**
   * Each entry pairs a label looked up in the message bundle with a key from
   * HttpRequestSyntaxHighlighter. A key the highlighter uses but that is missing here still colors
   * code, but it gets no row on the page. The same array instance is handed out by
   * getAttributeDescriptors, so writing into it would change the page for every caller.
   */
  private static final AttributesDescriptor @NotNull [] ATTRS =
    {new AttributesDescriptor(
      message("http.request.highlighting.request.port"), HTTP_REQUEST_PORT
    ),
     new AttributesDescriptor(
       message("http.request.highlighting.request.parameter.name"), HTTP_REQUEST_PARAMETER_NAME
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.request.parameter.value"), HTTP_REQUEST_PARAMETER_VALUE
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.header.field.key"), HTTP_HEADER_FIELD_NAME
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.header.field.value"), HTTP_HEADER_FIELD_VALUE
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.comment"), HTTP_REQUEST_COMMENT
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.doc.comment.tag"), HTTP_REQUEST_DOC_COMMENT_TAG
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.requests.separator"), HTTP_REQUEST_SEPARATOR
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.request.name"), HTTP_REQUEST_NAME
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.method.type"), HTTP_REQUEST_METHOD_TYPE
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.header.message.body"), HTTP_REQUEST_BODY
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.header.input.file.sign"), HTTP_REQUEST_INPUT_SIGN
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.header.input.file.path"), HTTP_REQUEST_INPUT_FILE
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.header.difference.file.sign"), HTTP_REQUEST_DIFFERENCE_SIGN
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.header.difference.file.path"), HTTP_REQUEST_DIFFERENCE_FILE
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.multipart.boundary"), HTTP_REQUEST_MULTIPART_BOUNDARY
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.environment.variable"), HTTP_REQUEST_ENVIRONMENT_VARIABLE
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.variable.braces"), HTTP_REQUEST_VARIABLE_BRACES
     ),
     new AttributesDescriptor(
       message("http.request.highlighting.escaped.value"), HTTP_REQUEST_ESCAPED_VALUE
     )
    };

  @Override
  public @NotNull String getDisplayName() {
    return message("http.request.action.name");
  }

  @Override
  public Icon getIcon() {
    return RestClientIcons.Http_requests_filetype;
  }

  @Override
  public AttributesDescriptor @NotNull [] getAttributeDescriptors() {
    return ATTRS;
  }

  /**
   * There are no standalone colors to configure, only text attributes, so the empty shared array
   * is returned.
   */
  @Override
  public ColorDescriptor @NotNull [] getColorDescriptors() {
    return ColorDescriptor.EMPTY_ARRAY;
  }

  /**
   * A new highlighter is built on each call, so nothing is shared between previews.
   */
  @Override
  public @NotNull SyntaxHighlighter getHighlighter() {
    return new HttpRequestSyntaxHighlighter();
  }

  /**
   * Angle-bracket tags are stripped before the preview is shown, and the text they enclose gets
   * the key that getAdditionalHighlightingTagToDescriptorMap assigns to the tag name, while
   * untagged text keeps only the highlighter's coloring. For example "<param>id</param>=" shows as
   * "id=" with "id" in the parameter name style. Every tag name used here must be a key of that
   * map.
   */
  @Override
  public @NotNull String getDemoText() {
    return "<comment># Line comments started with hash symbol are allowed</comment>\n" +
           "<comment>// As well as comments started with two slashes\n</comment>" +
           "POST http://127.0.0.1:8080/add-value\n" +
           "Content-Type: application/json\n" +
           "\n" +
           "{\n" +
           "  \"name-key\": \"new-name\",\n" +
           "  \"content-key\": \"content\"\n" +
           "}\n" +
           "\n" +
           "### <name>First separator's content is treaded as request name</name>\n" +
           "### Other request separators can contain comments\n" +
           "POST http://{{host}}:8080/update-value?<param>id</param>={{item-id}}\n" +
           "Content-Type: application/json\n" +
           "\n" +
           "< ./input-file.json\n" +
           "\n" +
           "###\n" +
           "<comment># <comment_tag>@name</comment_tag> <name>Also request name can be provided by 'name' doc comment</name></comment>\n" +
           "GET http://example.site.com/show-value?<param>name-key</param>=new-name\n" +
           "From: user@example.com\n" +
           "\n" +
           ">> myFolder/response.txt\n" +
           "\n" +
           "<> response-output-history.200.json\n" +
           "\n" +
           "###\n" +
           "<comment># There are another doc comments</comment>\n" +
           "<comment>#<comment_tag>@no-cookie-jar</comment_tag></comment>\n" +
           "<comment>#<comment_tag>@no-log</comment_tag></comment>\n" +
           "POST http://127.0.0.1:8080/upload\n" +
           "Content-Type: multipart/form-data; boundary=WebAppBoundary\n" +
           "\n" +
           "--WebAppBoundary\n" +
           "Content-Disposition: form-data; name=\"file\"; filename=\"inputfile.txt\"\n" +
           "\n" +
           "< ./real-file-to-upload.txt\n" +
           "--WebAppBoundary\n" +
           "\n" +
           "###\n" +
           "POST http://example.site.com/prove-equation\n" +
           "Content-Type: application/x-www-form-urlencoded\n" +
           "\n" +
           "<body><param>equation</param> = <pvalue>10</pvalue><esc>%%</esc> <esc>%+</esc> <pvalue>12</pvalue><esc>%%</esc> <esc>%=</esc> <pvalue>22</pvalue><esc>%%</esc>&\n" +
           "<param>proveMethod</param>=<pvalue>full</pvalue><esc>+</esc><pvalue>substitutor</pvalue></body>\n";
  }

  /**
   * Holds seven entries, one for each distinct tag name in the demo text. Map.of throws on a
   * repeated key, so adding a tag name twice fails when the page asks for the map. The returned
   * map cannot be modified.
   */
  @Override
  public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
    return Map.of(
      "name", HTTP_REQUEST_NAME,
      "comment", HTTP_REQUEST_COMMENT,
      "comment_tag", HTTP_REQUEST_DOC_COMMENT_TAG,
      "body", HTTP_REQUEST_BODY,
      "param", HTTP_REQUEST_PARAMETER_NAME,
      "esc", HTTP_REQUEST_ESCAPED_VALUE,
      "pvalue", HTTP_REQUEST_PARAMETER_VALUE
    );
  }

  /**
   * Only parameter names qualify for rainbow coloring, so with rainbow enabled names such as
   * equation and proveMethod in the demo can each get their own color, while every other key keeps
   * its single style.
   */
  @Override
  public boolean isRainbowType(final TextAttributesKey type) {
    return HTTP_REQUEST_PARAMETER_NAME.equals(type);
  }

  /**
   * Returning the HTTP request language is what links this page's rainbow settings to files of
   * that language.
   */
  @Override
  public @NotNull Language getLanguage() {
    return HttpRequestLanguage.INSTANCE;
  }
}
