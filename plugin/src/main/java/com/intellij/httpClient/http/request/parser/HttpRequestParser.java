/*
 * Builds the PSI tree of an HTTP request file from lexer tokens with PsiBuilder markers. parse
 * calls parseRegion until end of input, so the tree nests file, execution block, request or run
 * block, and request. Inside a request, the current token decides which parser runs: header,
 * multipart, form, message, handler, output or difference. These all share helpers for token runs,
 * {{variables}}, expected tokens and one-token errors.
 */
package com.intellij.httpClient.http.request.parser;

import com.intellij.httpClient.http.request.HttpRequestLangBundle;
import com.intellij.httpClient.http.request.psi.HttpRequestPsiDistributionDetailsService;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.*;

/**
 * A file is a sequence of regions. A region collects separators, doc comments, file variables and a
 * pre-request handler up to a request (then it is an execution block holding a request block) or a
 * `run` line (an execution block holding a run block). A region without either leaves its elements at
 * the top level. A request runs to the next `###` line.
 */
public class HttpRequestParser implements PsiParser {
  /**
   * Every token that can occur in a request target. parseTarget uses it to decide whether a target
   * is present and to turn leftover target tokens into errors, and parseRun stops skipping at
   * these tokens.
   */
  private static final TokenSet TARGET_TOKENS = TokenSet.create(
    SCHEME_VALUE, SCHEME_SEPARATOR, HOST_VALUE, COLON, PORT_VALUE, SEPARATOR, SEGMENT, QUESTION, PARAMETER_NAME, PARAMETER_VALUE,
    EQUALS, AND, FRAGMENT_SEPARATOR, FRAGMENT_VALUE, LBRACES);
  private static final TokenSet HOST_TOKENS = TokenSet.create(HOST_VALUE, LBRACES);
  private static final TokenSet PATH_TOKENS = TokenSet.create(SEPARATOR, SEGMENT, LBRACES);
  private static final TokenSet FORM_TOKENS = TokenSet.create(PARAMETER_NAME, PARAMETER_VALUE, EQUALS, AND, LBRACES);
  /**
   * INPUT_FILE_SIGN also starts a pre-request handler in parseRegion; inside a request it is read
   * as a `< file` body input.
   */
  private static final TokenSet MESSAGE_TOKENS = TokenSet.create(MESSAGE_TEXT, INPUT_FILE_SIGN, MESSAGE_SEPARATOR);
  // tokens that start an element of a region or a request line
  private static final TokenSet REGION_TOKENS = TokenSet.create(REQUEST_SEPARATOR, DOC_COMMENT_PREFIX, AT, INPUT_FILE_SIGN, RUN, REQUEST_METHOD);

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    // The file marker opens before the first region and closes after the last, so every region
    // becomes a child of root.
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      parseRegion(builder);
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static void parseRegion(PsiBuilder builder) {
    PsiBuilder.Marker execution = builder.mark();
    PsiBuilder.Marker block = builder.mark();
    // Set by variables and handlers but not by doc comments or separators, so `###` lines and doc
    // comments before a request stay in its region.
    boolean content = false;
    while (!builder.eof()) {
      IElementType type = builder.getTokenType();
      if (type == REQUEST_SEPARATOR) {
        // a separator after variables or handlers starts the next region
        if (content) break;
        builder.advanceLexer();
      }
      else if (type == DOC_COMMENT_PREFIX) {
        parseDocComment(builder);
      }
      else if (type == AT) {
        parseFileVariable(builder);
        content = true;
      }
      else if (type == INPUT_FILE_SIGN) {
        parseHandler(builder, PRE_REQUEST_HANDLER, PRE_REQUEST_SCRIPT);
        content = true;
      }
      else if (type == RUN) {
        parseRun(builder);
        block.done(RUN_BLOCK);
        execution.done(EXECUTION_BLOCK);
        return;
      }
      else {
        // Any other token, including a missing method, starts a request; parseRequest reports a
        // missing target itself.
        parseRequest(builder);
        block.done(REQUEST_BLOCK);
        execution.done(EXECUTION_BLOCK);
        return;
      }
    }
    // Dropping removes the empty wrappers but keeps the nodes already built inside them.
    block.drop();
    execution.drop();
  }

  private static void parseDocComment(PsiBuilder builder) {
    PsiBuilder.Marker comment = builder.mark();
    while (builder.getTokenType() == DOC_COMMENT_PREFIX) {
      builder.advanceLexer();
      while (builder.getTokenType() == DOC_TAG_NAME) {
        PsiBuilder.Marker tag = builder.mark();
        IElementType tagType = docTagType(builder.getTokenText());
        builder.advanceLexer();
        if (builder.getTokenType() == EQUALS) builder.advanceLexer();
        if (builder.getTokenType() == DOC_TAG_TEXT) builder.advanceLexer();
        tag.done(tagType);
      }
    }
    comment.done(DOC_COMMENT);
  }

  /**
   * Matches the exact tag text; unknown tags and a null text become the generic DOC_TAG, so a
   * misspelled tag still parses.
   */
  private static IElementType docTagType(String tag) {
    if (tag == null) return DOC_TAG;
    return switch (tag) {
      case "@name" -> DOC_NAME_TAG;
      case "@no-redirect" -> DOC_NO_REDIRECT_TAG;
      case "@no-log" -> DOC_NO_LOG_TAG;
      case "@no-cookie-jar" -> DOC_NO_COOKIE_JAR_TAG;
      case "@use-os-credentials" -> DOC_USE_OS_CREDENTIALS_TAG;
      default -> DOC_TAG;
    };
  }

  /**
   * `@name = value`, also inside `run … (@name=value)`.
   */
  private static void parseFileVariable(PsiBuilder builder) {
    PsiBuilder.Marker variable = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == IDENTIFIER) {
      PsiBuilder.Marker name = builder.mark();
      builder.advanceLexer();
      name.done(FILE_VARIABLE_NAME);
    }
    else {
      // A missing name is reported without consuming anything, so `@ = 1` still parses its `=` and
      // value.
      builder.error(HttpRequestLangBundle.message("parser.expected", "Variable name"));
    }
    expect(builder, EQUALS, "'='");
    // A value node is made only when value parts follow, so `@a =` has no FILE_VARIABLE_VALUE
    // child.
    if (builder.getTokenType() == FILE_VARIABLE_VALUE_PART || builder.getTokenType() == LBRACES) {
      PsiBuilder.Marker value = builder.mark();
      while (builder.getTokenType() == FILE_VARIABLE_VALUE_PART || builder.getTokenType() == LBRACES) {
        parseTokenOrVariable(builder);
      }
      value.done(FILE_VARIABLE_VALUE);
    }
    variable.done(FILE_VARIABLE);
  }

  private static void parseRun(PsiBuilder builder) {
    builder.advanceLexer();
    if (builder.getTokenType() == RUN_REQUEST_NAME) {
      builder.advanceLexer();
    }
    else if (builder.getTokenType() == FILE_PATH_PART) {
      PsiBuilder.Marker path = builder.mark();
      builder.advanceLexer();
      path.done(INCLUDE_FILE_PATH);
    }
    else {
      builder.error(HttpRequestLangBundle.message("parser.file.path.expected"));
    }
    if (builder.getTokenType() == LPAREN) {
      builder.advanceLexer();
      while (builder.getTokenType() == AT || builder.getTokenType() == COMMA) {
        if (builder.getTokenType() == AT) parseFileVariable(builder);
        else builder.advanceLexer();
      }
      expect(builder, RPAREN, "')'");
    }
    skipUnexpected(builder, TokenSet.orSet(REGION_TOKENS, TARGET_TOKENS));
  }

  /**
   * The request spans every token up to the next separator or end of input. Any token that no
   * branch handles becomes a one-token error.
   */
  private static void parseRequest(PsiBuilder builder) {
    PsiBuilder.Marker request = builder.mark();
    if (builder.getTokenType() == REQUEST_METHOD) {
      PsiBuilder.Marker method = builder.mark();
      builder.advanceLexer();
      method.done(METHOD);
    }
    parseTarget(builder);
    // The protocol token, e.g. `HTTP/1.1`, stays inside the request node without an element of its
    // own.
    if (builder.getTokenType() == PROTOCOL) builder.advanceLexer();
    while (!builder.eof() && builder.getTokenType() != REQUEST_SEPARATOR) {
      IElementType type = builder.getTokenType();
      // A bare `:` also starts a header, which then reports the missing name.
      if (type == FIELD_NAME || type == COLON) {
        parseHeader(builder);
      }
      else if (type == MULTIPART_BOUNDARY) {
        parseMultipart(builder);
      }
      else if (FORM_TOKENS.contains(type)) {
        parseForm(builder);
      }
      else if (MESSAGE_TOKENS.contains(type)) {
        parseMessages(builder);
      }
      else if (type == RESPONSE_HANDLER_SIGN) {
        parseHandler(builder, RESPONSE_HANDLER, RESPONSE_SCRIPT);
      }
      else if (type == OUTPUT_FILE_SIGN || type == FORCE_OUTPUT_FILE_SIGN) {
        // Both output signs build the same OUTPUT_FILE node; only the sign token differs.
        PsiBuilder.Marker output = builder.mark();
        builder.advanceLexer();
        parsePath(builder, OUTPUT_FILE_PATH);
        output.done(OUTPUT_FILE);
      }
      else if (type == DIFFERENCE_FILE_SIGN) {
        PsiBuilder.Marker difference = builder.mark();
        builder.advanceLexer();
        parsePath(builder, FILE_PATH);
        difference.done(DIFFERENCE_FILE);
      }
      else {
        advanceWithError(builder);
      }
    }
    request.done(REQUEST);
  }

  private static void parseTarget(PsiBuilder builder) {
    if (!TARGET_TOKENS.contains(builder.getTokenType())) {
      builder.error(HttpRequestLangBundle.message("parser.request.target.expected"));
      return;
    }
    PsiBuilder.Marker target = builder.mark();
    if (builder.getTokenType() == SCHEME_VALUE) {
      PsiBuilder.Marker scheme = builder.mark();
      builder.advanceLexer();
      scheme.done(SCHEME);
      // `://` is required only after an explicit scheme.
      expect(builder, SCHEME_SEPARATOR, "'://'");
    }
    parseSequence(builder, HOST_TOKENS, HOST);
    if (builder.getTokenType() == COLON) {
      builder.advanceLexer();
      // A lone `:` without a port leaves no PORT node.
      parseSequence(builder, TokenSet.create(PORT_VALUE, LBRACES), PORT);
    }
    parseSequence(builder, PATH_TOKENS, PATH_ABSOLUTE);
    if (builder.getTokenType() == QUESTION) {
      builder.advanceLexer();
      parseParameters(builder, QUERY, QUERY_PARAMETER, QUERY_PARAMETER_KEY, QUERY_PARAMETER_VALUE);
    }
    if (builder.getTokenType() == FRAGMENT_SEPARATOR) {
      PsiBuilder.Marker fragment = builder.mark();
      builder.advanceLexer();
      while (builder.getTokenType() == FRAGMENT_VALUE || builder.getTokenType() == LBRACES) parseTokenOrVariable(builder);
      fragment.done(FRAGMENT);
    }
    while (TARGET_TOKENS.contains(builder.getTokenType())) {
      advanceWithError(builder);
    }
    target.done(REQUEST_TARGET);
  }

  /**
   * Wraps a run of tokens from the set, including {{variables}}, in one node; no node is made when
   * the first token is not in the set.
   */
  private static void parseSequence(PsiBuilder builder, TokenSet tokens, IElementType type) {
    if (!tokens.contains(builder.getTokenType())) return;
    PsiBuilder.Marker marker = builder.mark();
    while (tokens.contains(builder.getTokenType())) parseTokenOrVariable(builder);
    marker.done(type);
  }

  /**
   * `key=value&key2=value2` of a query or a form-urlencoded body.
   */
  private static void parseParameters(PsiBuilder builder, IElementType listType, IElementType parameterType,
                                       IElementType keyType, IElementType valueType) {
    // Each turn makes one parameter with a key node, which may be empty, and an optional value
    // node; the loop ends at the first token that is not `&`. For example, `a=1&b` gives two
    // parameters, the second without a value.
    PsiBuilder.Marker list = builder.mark();
    while (true) {
      PsiBuilder.Marker parameter = builder.mark();
      PsiBuilder.Marker key = builder.mark();
      while (builder.getTokenType() == PARAMETER_NAME || builder.getTokenType() == LBRACES) parseTokenOrVariable(builder);
      key.done(keyType);
      if (builder.getTokenType() == EQUALS) {
        builder.advanceLexer();
        parseSequence(builder, TokenSet.create(PARAMETER_VALUE, LBRACES), valueType);
      }
      parameter.done(parameterType);
      if (builder.getTokenType() != AND) break;
      builder.advanceLexer();
    }
    list.done(listType);
  }

  /**
   * The value's FIELD_VALUE, `;` and {{variable}} tokens form one HEADER_FIELD_VALUE; a header
   * without a value has no value node.
   */
  private static void parseHeader(PsiBuilder builder) {
    PsiBuilder.Marker header = builder.mark();
    if (builder.getTokenType() == FIELD_NAME) {
      PsiBuilder.Marker name = builder.mark();
      builder.advanceLexer();
      name.done(HEADER_FIELD_NAME);
    }
    else {
      builder.error(HttpRequestLangBundle.message("parser.expected", "Header name"));
    }
    expect(builder, COLON, "':'");
    parseSequence(builder, TokenSet.create(FIELD_VALUE, SEMICOLON, LBRACES), HEADER_FIELD_VALUE);
    header.done(HEADER_FIELD);
  }

  /**
   * Each boundary starts a part of headers followed by messages. A boundary followed by anything
   * else yields no field, and the loop ends at the first token after a part that is not a
   * boundary.
   */
  private static void parseMultipart(PsiBuilder builder) {
    PsiBuilder.Marker multipart = builder.mark();
    while (builder.getTokenType() == MULTIPART_BOUNDARY) {
      builder.advanceLexer();
      IElementType type = builder.getTokenType();
      if (type == FIELD_NAME || MESSAGE_TOKENS.contains(type)) {
        PsiBuilder.Marker field = builder.mark();
        while (builder.getTokenType() == FIELD_NAME || builder.getTokenType() == COLON) parseHeader(builder);
        if (MESSAGE_TOKENS.contains(builder.getTokenType())) parseMessages(builder);
        field.done(MULTIPART_FIELD);
      }
    }
    multipart.done(MULTIPART_MESSAGE);
  }

  private static void parseForm(PsiBuilder builder) {
    parseParameters(builder, FORM_URLENCODED_BODY, FORM_URLENCODED_PARAMETER, FORM_URLENCODED_PARAMETER_KEY, FORM_URLENCODED_PARAMETER_VALUE);
  }

  /**
   * Message bodies and `< file` inputs, separated by `===` lines in WebSocket requests.
   */
  private static void parseMessages(PsiBuilder builder) {
    PsiBuilder.Marker group = builder.mark();
    while (MESSAGE_TOKENS.contains(builder.getTokenType())) {
      IElementType type = builder.getTokenType();
      if (type == MESSAGE_TEXT) {
        parseSequence(builder, TokenSet.create(MESSAGE_TEXT), MESSAGE_BODY);
      }
      else if (type == INPUT_FILE_SIGN) {
        PsiBuilder.Marker input = builder.mark();
        builder.advanceLexer();
        parsePath(builder, FILE_PATH);
        input.done(INPUT_FILE);
      }
      else {
        // Otherwise it is a `===` separator, which may carry a wait-for-server option.
        PsiBuilder.Marker separator = builder.mark();
        builder.advanceLexer();
        parseSequence(builder, TokenSet.create(WAIT_FOR_SERVER), WAIT_SERVER_OPTION);
        separator.done(REQUEST_MESSAGE_SEPARATOR);
      }
    }
    group.done(REQUEST_MESSAGES_GROUP);
  }

  /**
   * `< {% script %}` / `> {% script %}` or the same with a file path.
   */
  private static void parseHandler(PsiBuilder builder, IElementType handlerType, IElementType scriptType) {
    PsiBuilder.Marker handler = builder.mark();
    builder.advanceLexer();
    if (builder.getTokenType() == SCRIPT_START) {
      PsiBuilder.Marker script = builder.mark();
      builder.advanceLexer();
      PsiBuilder.Marker body = builder.mark();
      // An empty `{% %}` still gets an empty SCRIPT_BODY.
      if (builder.getTokenType() == SCRIPT_TEXT) {
        // Where the distribution embeds JavaScript, the script's text is a JavaScript tree of its own.
        HttpRequestPsiDistributionDetailsService details = HttpRequestPsiDistributionDetailsService.getInstance();
        if (details != null && details.isEmbeddedContentTypeExist()) builder.remapCurrentToken(EmbeddedScript.TYPE);
        builder.advanceLexer();
      }
      body.done(SCRIPT_BODY);
      expect(builder, SCRIPT_END, "'%}'");
      script.done(scriptType);
    }
    else {
      parsePath(builder, FILE_PATH);
    }
    handler.done(handlerType);
  }

  /**
   * Reports a missing path without consuming anything, so the caller's node holds only its sign.
   */
  private static void parsePath(PsiBuilder builder, IElementType type) {
    if (builder.getTokenType() != FILE_PATH_PART && builder.getTokenType() != LBRACES) {
      builder.error(HttpRequestLangBundle.message("parser.file.path.expected"));
      return;
    }
    parseSequence(builder, TokenSet.create(FILE_PATH_PART, LBRACES), type);
  }

  private static void parseTokenOrVariable(PsiBuilder builder) {
    if (builder.getTokenType() == LBRACES) parseVariable(builder);
    else builder.advanceLexer();
  }

  /**
   * `{{name}}`, `{{$name}}` or `{{$name(arg, …)}}`.
   */
  private static void parseVariable(PsiBuilder builder) {
    // A `$` after `{{` makes the variable dynamic, and only dynamic variables take `(…)`
    // arguments, with commas skipped. For example, `{{$f(1, 2)}}` gives a DYNAMIC_VARIABLE with
    // two DYNAMIC_VARIABLE_ARG nodes, while `{{x}}` gives a VARIABLE.
    PsiBuilder.Marker variable = builder.mark();
    builder.advanceLexer();
    boolean dynamic = builder.getTokenType() == DYNAMIC_SIGN;
    if (dynamic) builder.advanceLexer();
    expect(builder, IDENTIFIER, "Variable name");
    if (dynamic && builder.getTokenType() == LPAREN) {
      PsiBuilder.Marker args = builder.mark();
      builder.advanceLexer();
      while (builder.getTokenType() == ARGUMENT || builder.getTokenType() == COMMA) {
        if (builder.getTokenType() == COMMA) {
          builder.advanceLexer();
          continue;
        }
        PsiBuilder.Marker arg = builder.mark();
        builder.advanceLexer();
        arg.done(DYNAMIC_VARIABLE_ARG);
      }
      expect(builder, RPAREN, "')'");
      args.done(DYNAMIC_VARIABLE_ARGS);
    }
    expect(builder, RBRACES, "'}}'");
    variable.done(dynamic ? DYNAMIC_VARIABLE : VARIABLE);
  }

  /**
   * On a mismatch, records an error and consumes nothing, so the caller goes on with the same
   * token.
   */
  private static void expect(PsiBuilder builder, IElementType type, String what) {
    if (builder.getTokenType() == type) builder.advanceLexer();
    else builder.error(HttpRequestLangBundle.message("parser.expected", what));
  }

  /**
   * The text is read before advancing so that the message names the skipped token; the error
   * covers exactly that one token.
   */
  private static void advanceWithError(PsiBuilder builder) {
    String text = builder.getTokenText();
    PsiBuilder.Marker error = builder.mark();
    builder.advanceLexer();
    error.error(HttpRequestLangBundle.message("parser.unexpected", text));
  }

  /**
   * Stops at end of input or at a token in stop, leaving that token for the caller.
   */
  private static void skipUnexpected(PsiBuilder builder, TokenSet stop) {
    while (!builder.eof() && !stop.contains(builder.getTokenType())) {
      advanceWithError(builder);
    }
  }

  /** Script text as embedded JavaScript; made on first use, where the language is there. */
  private static final class EmbeddedScript {
    /**
     * requireNonNull throws at first use if no language with the ID JavaScript is registered;
     * every parse shares this one type.
     */
    static final IElementType TYPE = new ILazyParseableElementType("SCRIPT_JAVASCRIPT", Objects.requireNonNull(Language.findLanguageByID("JavaScript")));
  }
}
