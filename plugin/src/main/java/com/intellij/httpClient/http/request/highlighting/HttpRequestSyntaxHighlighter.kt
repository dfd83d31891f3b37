/*
 * getHighlightingLexer() builds a new lexer each time it is called, and getTokenHighlights() maps
 * each token type that lexer yields to at most one key through TOKEN_KEYS. The companion's keys
 * are JvmField constants, so Java code reads them as static fields. Four of them have no entry in
 * TOKEN_KEYS and are applied by nothing in this class: the file variable name, request name,
 * difference file and escaped value keys.
 */
package com.intellij.httpClient.http.request.highlighting

import com.intellij.httpClient.http.request.lexer.HttpRequestLexerDistributionDetailsService
import com.intellij.httpClient.http.request.lexer._HttpRequestFileLexer
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.lexer.FlexAdapter
import com.intellij.lexer.Lexer
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.psi.tree.IElementType

/**
 * Colours the tokens of the HTTP request language, and holds its text attribute keys. Request names, doc comment
 * tags as such and escapes are not known to the lexer; annotators colour them.
 */
class HttpRequestSyntaxHighlighter : SyntaxHighlighter {
  /**
   * The method and scheme words the lexer accepts come from the manager that the application
   * service provides. FlexAdapter turns the FlexLexer that _HttpRequestFileLexer implements into
   * the Lexer the editor needs.
   */
  override fun getHighlightingLexer(): Lexer =
    FlexAdapter(_HttpRequestFileLexer(HttpRequestLexerDistributionDetailsService.getInstance().provideExtensionsLexemesManager()))

  /**
   * A null type, and any type missing from the map, gets an empty array and so keeps the default
   * text look. Missing types include WHITE_SPACE, BAD_CHARACTER, HOST_VALUE, SEGMENT, SCHEME_VALUE
   * and EQUALS.
   */
  override fun getTokenHighlights(tokenType: IElementType?): Array<TextAttributesKey> =
    TOKEN_KEYS[tokenType]?.let { arrayOf(it) } ?: emptyArray()

  companion object {
    // createTextAttributesKey with only a name gives a key without a fallback key, so its colours
    // come only from a scheme entry under that name.
    @JvmField val HTTP_REQUEST_FILE_VARIABLE_NAME: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_FILE_VARIABLE_NAME")
    @JvmField val HTTP_REQUEST_PARAMETER_NAME: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_PARAMETER_NAME")
    @JvmField val HTTP_REQUEST_PARAMETER_VALUE: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_PARAMETER_VALUE")
    @JvmField val HTTP_REQUEST_PORT: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_PORT")
    @JvmField val HTTP_HEADER_FIELD_NAME: TextAttributesKey = createTextAttributesKey("HTTP_HEADER_FIELD_NAME")
    @JvmField val HTTP_HEADER_FIELD_VALUE: TextAttributesKey = createTextAttributesKey("HTTP_HEADER_FIELD_VALUE")
    @JvmField val HTTP_REQUEST_COMMENT: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_COMMENT")
    @JvmField val HTTP_REQUEST_DOC_COMMENT_TAG: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_DOC_COMMENT_TAG")
    @JvmField val HTTP_REQUEST_SEPARATOR: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_SEPARATOR")
    @JvmField val HTTP_REQUEST_NAME: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_NAME")
    @JvmField val HTTP_REQUEST_METHOD_TYPE: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_METHOD_TYPE")
    @JvmField val HTTP_REQUEST_BODY: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_BODY")
    @JvmField val HTTP_REQUEST_INPUT_SIGN: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_INPUT_SIGN")
    @JvmField val HTTP_REQUEST_INPUT_FILE: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_INPUT_FILE")
    @JvmField val HTTP_REQUEST_DIFFERENCE_SIGN: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_DIFFERENCE_SIGN")
    @JvmField val HTTP_REQUEST_DIFFERENCE_FILE: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_DIFFERENCE_FILE")
    @JvmField val HTTP_REQUEST_MULTIPART_BOUNDARY: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_MULTIPART_BOUNDARY")
    @JvmField val HTTP_REQUEST_ENVIRONMENT_VARIABLE: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_ENVIRONMENT_VARIABLE")
    @JvmField val HTTP_REQUEST_VARIABLE_BRACES: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_VARIABLE_BRACES")
    @JvmField val HTTP_REQUEST_ESCAPED_VALUE: TextAttributesKey = createTextAttributesKey("HTTP_REQUEST_ESCAPED_VALUE")

    // Several types share a key. DOC_COMMENT_PREFIX and DOC_TAG_TEXT look like plain comments
    // while DOC_TAG_NAME gets the tag key, LBRACES and RBRACES share the braces key, and
    // IDENTIFIER gets the environment variable key. The lexer emits IDENTIFIER both for names
    // inside "{{ }}" and for file variable names.
    private val TOKEN_KEYS: Map<IElementType, TextAttributesKey> = mapOf(
      HttpRequestElementTypes.REQUEST_SEPARATOR to HTTP_REQUEST_SEPARATOR,
      HttpRequestElementTypes.LINE_COMMENT to HTTP_REQUEST_COMMENT,
      HttpRequestElementTypes.DOC_COMMENT_PREFIX to HTTP_REQUEST_COMMENT,
      HttpRequestElementTypes.DOC_TAG_TEXT to HTTP_REQUEST_COMMENT,
      HttpRequestElementTypes.DOC_TAG_NAME to HTTP_REQUEST_DOC_COMMENT_TAG,
      HttpRequestElementTypes.REQUEST_METHOD to HTTP_REQUEST_METHOD_TYPE,
      HttpRequestElementTypes.PORT_VALUE to HTTP_REQUEST_PORT,
      HttpRequestElementTypes.PARAMETER_NAME to HTTP_REQUEST_PARAMETER_NAME,
      HttpRequestElementTypes.PARAMETER_VALUE to HTTP_REQUEST_PARAMETER_VALUE,
      HttpRequestElementTypes.FIELD_NAME to HTTP_HEADER_FIELD_NAME,
      HttpRequestElementTypes.FIELD_VALUE to HTTP_HEADER_FIELD_VALUE,
      HttpRequestElementTypes.MESSAGE_TEXT to HTTP_REQUEST_BODY,
      HttpRequestElementTypes.INPUT_FILE_SIGN to HTTP_REQUEST_INPUT_SIGN,
      HttpRequestElementTypes.FILE_PATH_PART to HTTP_REQUEST_INPUT_FILE,
      HttpRequestElementTypes.DIFFERENCE_FILE_SIGN to HTTP_REQUEST_DIFFERENCE_SIGN,
      HttpRequestElementTypes.MULTIPART_BOUNDARY to HTTP_REQUEST_MULTIPART_BOUNDARY,
      HttpRequestElementTypes.LBRACES to HTTP_REQUEST_VARIABLE_BRACES,
      HttpRequestElementTypes.RBRACES to HTTP_REQUEST_VARIABLE_BRACES,
      HttpRequestElementTypes.IDENTIFIER to HTTP_REQUEST_ENVIRONMENT_VARIABLE,
    )
  }
}
