/*
 * Splits the text into tokens one call at a time. advance() starts each token where the last one
 * ended and dispatches on myState to one method per context. That method ends the token through
 * token() and may switch myState for the next call. A method that only changes state calls
 * advance0() to lex the same offset again. Variables, file paths and doc comments save the state
 * to come back to in myReturnState or myPathReturnState. The manager judges methods and schemes by
 * reading yytext(), so myTokenEnd is set before it is asked.
 */
package com.intellij.httpClient.http.request.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.*;

/**
 * Lexer of `.http` files, written by hand in the shape of a JFlex lexer (used through a FlexAdapter).
 * The state decides the context: between requests (separators, comments, file variables, pre-request
 * handlers, `run`), the request line, headers, and the body. Besides the state it keeps, per request,
 * the multipart boundary and whether the body is form-urlencoded, read from the Content-Type header.
 */
public class _HttpRequestFileLexer implements FlexLexer {
  /**
   * Only YYINITIAL is public. Any value not listed here makes advance() lex as YYINITIAL.
   */
  public static final int YYINITIAL = 0;
  private static final int REQUEST_LINE = 1;
  private static final int TARGET = 2;
  private static final int LINE_END = 3;
  private static final int HEADERS = 4;
  private static final int HEADER_VALUE = 5;
  private static final int BODY = 6;
  private static final int VARIABLE = 7;
  private static final int DYNAMIC_ARGS = 8;
  private static final int SCRIPT = 9;
  private static final int FILE_PATH_STATE = 10;
  private static final int FILE_VARIABLE_STATE = 11;
  private static final int DOC_COMMENT_STATE = 12;
  private static final int RUN_LINE = 13;

  // parts of the request target
  private static final int PART_SCHEME = 0;
  private static final int PART_HOST = 1;
  private static final int PART_PORT = 2;
  private static final int PART_PATH = 3;
  private static final int PART_QUERY_NAME = 4;
  private static final int PART_QUERY_VALUE = 5;
  private static final int PART_FRAGMENT = 6;

  /**
   * Judges the current yytext() as a method or scheme and tells whether file variables are
   * allowed. resetRequest() resets it along with the per-request flags.
   */
  private final HttpClientExtensionLexemesManager myManager;
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private int myState;

  /**
   * Holds -1 until the first non-space character of the target picks scheme, host or path.
   * requestLine() sets it to -1 for each request line, and a continuation line keeps it.
   */
  private int myTargetPart;
  private int myReturnState;       // state after a `{{variable}}`
  private int myPathReturnState;   // state after a file path or a script
  private boolean myAfterEquals;   // value side of a file variable, form or run parameter
  private boolean myInParens;      // inside `run … (@a=1)`
  private boolean myInPart;        // headers or body of a multipart part
  private boolean myContentTypeHeader;
  private boolean myColonPending;  // the `:` after a header name is still to come
  private boolean myFormBody;
  /**
   * Read from a boundary parameter of the request's Content-Type. While it is null or empty,
   * isBoundaryLine() matches nothing, so a bare "--" line is not taken as a boundary.
   */
  private String myBoundary;

  public _HttpRequestFileLexer(@NotNull HttpClientExtensionLexemesManager manager) {
    myManager = manager;
  }

  public CharSequence yytext() {
    return myBuffer.subSequence(myTokenStart, myTokenEnd);
  }

  @Override
  public void yybegin(int state) {
    myState = state;
  }

  @Override
  public int yystate() {
    return myState;
  }

  @Override
  public int getTokenStart() {
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    return myTokenEnd;
  }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    // Token start and end both sit at start, so the first advance() begins there. myTargetPart and
    // the return states keep their old values.
    myBuffer = buf;
    myTokenStart = myTokenEnd = start;
    myEnd = end;
    myState = initialState;
    resetRequest();
  }

  private void resetRequest() {
    myBoundary = null;
    myFormBody = false;
    myInPart = false;
    myContentTypeHeader = false;
    myAfterEquals = false;
    myManager.reset();
  }

  @Override
  public IElementType advance() {
    myTokenStart = myTokenEnd;
    if (myTokenStart >= myEnd) return null;
    return switch (myState) {
      case REQUEST_LINE -> requestLine();
      case TARGET -> target();
      case LINE_END -> lineEnd();
      case HEADERS -> headers();
      case HEADER_VALUE -> headerValue();
      case BODY -> body();
      case VARIABLE -> variable();
      case DYNAMIC_ARGS -> dynamicArgs();
      case SCRIPT -> script();
      case FILE_PATH_STATE -> filePath();
      case FILE_VARIABLE_STATE -> fileVariable();
      case DOC_COMMENT_STATE -> docComment();
      case RUN_LINE -> runLine();
      default -> initial();
    };
  }

  // ---- between requests

  private IElementType initial() {
    // The checks run in order: whitespace, a "###" separator (only at a line start), comments, "@"
    // file variables when the manager allows them, "< path" input, then "run ". Any other text
    // starts a request, so the per-request flags are cleared and the same offset is lexed as the
    // request line.
    int p = myTokenStart;
    char c = charAt(p);
    if (isWhitespace(c)) return whitespace(true);
    if (atLineStart(p) && startsWith(p, "###")) return toLineEnd(REQUEST_SEPARATOR);
    if (c == '#' || startsWith(p, "//")) return comment(YYINITIAL);
    if (c == '@' && myManager.isFileVariablesAvailable()) {
      myAfterEquals = false;
      myInParens = false;
      myState = FILE_VARIABLE_STATE;
      return token(p + 1, AT);
    }
    if (c == '<' && isSpace(charAt(p + 1))) {
      myPathReturnState = YYINITIAL;
      myState = FILE_PATH_STATE;
      return token(p + 1, INPUT_FILE_SIGN);
    }
    // "run" needs a space or tab after it. At the range end charAt() gives '\0', so a bare "run"
    // there is lexed as a request line.
    if (startsWith(p, "run") && isSpace(charAt(p + 3))) {
      myInParens = false;
      myState = RUN_LINE;
      return token(p + 3, RUN);
    }
    resetRequest();
    myState = REQUEST_LINE;
    return requestLine();
  }

  private IElementType comment(int returnState) {
    int p = myTokenStart;
    // The prefix is one character for "#" and two for "//". "# @name login" gives
    // DOC_COMMENT_PREFIX "#", and docComment() lexes the rest. "# note" is one LINE_COMMENT.
    int prefixEnd = p + (charAt(p) == '#' ? 1 : 2);
    int q = skipSpaces(prefixEnd);
    if (charAt(q) == '@' && Character.isLetter(charAt(q + 1))) {
      myReturnState = returnState;
      myState = DOC_COMMENT_STATE;
      return token(prefixEnd, DOC_COMMENT_PREFIX);
    }
    return toLineEnd(LINE_COMMENT);
  }

  private IElementType docComment() {
    int p = myTokenStart;
    char c = charAt(p);
    // The line break is left to the saved state, so YYINITIAL sees the next line start as usual.
    if (isEol(c)) {
      myState = myReturnState;
      return advance0();
    }
    if (isSpace(c)) return token(skipSpaces(p), TokenType.WHITE_SPACE);
    if (c == '@') {
      // A tag name ends at whitespace or "=". "@name=login" gives DOC_TAG_NAME "@name", EQUALS,
      // then DOC_TAG_TEXT "login".
      int q = p + 1;
      while (q < myEnd && !isWhitespace(charAt(q)) && charAt(q) != '=') q++;
      return token(q, DOC_TAG_NAME);
    }
    if (c == '=') return token(p + 1, EQUALS);
    return token(trimmedLineEnd(p), DOC_TAG_TEXT);
  }

  private IElementType fileVariable() {
    int p = myTokenStart;
    char c = charAt(p);
    // Leaving emits nothing here: the state that takes over lexes the same character. That is how
    // runLine() produces the COMMA or RPAREN after a parameter.
    if (isEol(c)) {
      myState = myInParens ? RUN_LINE : YYINITIAL;
      return advance0();
    }
    if (isSpace(c)) return token(skipSpaces(p), TokenType.WHITE_SPACE);
    if (myInParens && (c == ',' || c == ')')) {
      myState = RUN_LINE;
      return advance0();
    }
    if (startsWith(p, "{{")) return startVariable();
    // "@port = 8080" gives AT, IDENTIFIER "port", whitespace, EQUALS, whitespace, then
    // FILE_VARIABLE_VALUE_PART "8080".
    if (!myAfterEquals) {
      if (c == '=') {
        myAfterEquals = true;
        return token(p + 1, EQUALS);
      }
      int q = p;
      while (q < myEnd && !isWhitespace(charAt(q)) && charAt(q) != '=' && !(myInParens && (charAt(q) == ',' || charAt(q) == ')'))) q++;
      return token(q, IDENTIFIER);
    }
    // After a variable, myAfterEquals is still true. So in "@url = {{host}}/api" the text "/api"
    // continues as a value part.
    int q = p;
    while (q < myEnd && !isEol(charAt(q)) && !startsWith(q, "{{") && !(myInParens && (charAt(q) == ',' || charAt(q) == ')'))) q++;
    return token(trimEnd(p, q), FILE_VARIABLE_VALUE_PART);
  }

  private IElementType runLine() {
    // "run #login (@id=1)" gives RUN, whitespace, RUN_REQUEST_NAME "#login", whitespace, LPAREN
    // and AT. fileVariable() then lexes "id=1" and hands ")" back here as RPAREN. A word not
    // starting with "#" is a FILE_PATH_PART.
    int p = myTokenStart;
    char c = charAt(p);
    if (isEol(c)) {
      myState = YYINITIAL;
      return whitespace(true);
    }
    if (isSpace(c)) return token(skipSpaces(p), TokenType.WHITE_SPACE);
    if (c == '(') {
      myInParens = true;
      return token(p + 1, LPAREN);
    }
    if (myInParens) {
      if (c == ')') {
        myInParens = false;
        return token(p + 1, RPAREN);
      }
      if (c == ',') return token(p + 1, COMMA);
      if (c == '@') {
        myAfterEquals = false;
        myState = FILE_VARIABLE_STATE;
        return token(p + 1, AT);
      }
      // Inside the parentheses, any other character is one BAD_CHARACTER token per character.
      return token(p + 1, TokenType.BAD_CHARACTER);
    }
    int q = p;
    while (q < myEnd && !isWhitespace(charAt(q)) && charAt(q) != '(') q++;
    return token(q, c == '#' ? RUN_REQUEST_NAME : FILE_PATH_PART);
  }

  // ---- request line

  private IElementType requestLine() {
    int p = myTokenStart;
    if (isSpace(charAt(p))) return token(skipSpaces(p), TokenType.WHITE_SPACE);
    int q = p;
    while (q < myEnd && Character.isLetter(charAt(q))) q++;
    // A run of letters followed by a space or tab is offered as the method, and myTokenEnd is set
    // first because the manager reads the word through yytext(). A rejected word, or a bare
    // "localhost:8080", is lexed again from the same start as the target.
    if (q > p && isSpace(charAt(q))) {
      myTokenEnd = q;
      if (myManager.isMethod(this)) {
        myState = TARGET;
        myTargetPart = -1;
        return REQUEST_METHOD;
      }
    }
    myState = TARGET;
    myTargetPart = -1;
    return target();
  }

  private IElementType target() {
    int p = myTokenStart;
    char c = charAt(p);
    if (isEol(c)) return requestLineBreak();
    if (isSpace(c)) {
      int q = skipSpaces(p);
      // Spaces after the target has begun move on to LINE_END, so "GET /a HTTP/1.1" lexes
      // "HTTP/1.1" as PROTOCOL. Spaces before the target, or before the line end, keep the state.
      if (myTargetPart >= 0 && !isEol(charAt(q))) myState = LINE_END;
      return token(q, TokenType.WHITE_SPACE);
    }
    if (myTargetPart < 0) myTargetPart = c == '/' ? PART_PATH : schemeEnd(p) > 0 ? PART_SCHEME : PART_HOST;
    // The variable returns to TARGET with myTargetPart unchanged. So in "{{host}}:8080" the colon
    // after the braces is still the port separator.
    if (startsWith(p, "{{")) return startVariable();
    switch (myTargetPart) {
      case PART_SCHEME -> {
        int q = schemeEnd(p);
        if (q < 0) {
          myTargetPart = PART_HOST;
          return target();
        }
        if (q == p) {
          myTargetPart = PART_HOST;
          return token(p + 3, SCHEME_SEPARATOR);
        }
        myTokenEnd = q;
        return myManager.getSchemeType(this) == HttpClientExtensionLexemesManager.SchemeType.NONE ? TokenType.BAD_CHARACTER : SCHEME_VALUE;
      }
      // "localhost:8080/api?x=1#top" gives HOST_VALUE, COLON, PORT_VALUE, SEPARATOR, SEGMENT
      // "api", QUESTION, PARAMETER_NAME "x", EQUALS, PARAMETER_VALUE "1", FRAGMENT_SEPARATOR, then
      // FRAGMENT_VALUE "top".
      case PART_HOST, PART_PORT -> {
        if (c == ':') {
          myTargetPart = PART_PORT;
          return token(p + 1, COLON);
        }
        IElementType delimiter = targetDelimiter(c, p);
        if (delimiter != null) return delimiter;
        return token(targetChunkEnd(p, ":/?#"), myTargetPart == PART_HOST ? HOST_VALUE : PORT_VALUE);
      }
      case PART_PATH -> {
        IElementType delimiter = targetDelimiter(c, p);
        if (delimiter != null) return delimiter;
        return token(targetChunkEnd(p, "/?#"), SEGMENT);
      }
      case PART_QUERY_NAME, PART_QUERY_VALUE -> {
        if (c == '&') {
          myTargetPart = PART_QUERY_NAME;
          return token(p + 1, AND);
        }
        if (c == '#') {
          myTargetPart = PART_FRAGMENT;
          return token(p + 1, FRAGMENT_SEPARATOR);
        }
        // Only the first "=" of a pair splits it, since the value side no longer stops at "=". So
        // "a=b=c" gives name "a", EQUALS and value "b=c", and "&" starts the next name.
        if (c == '=' && myTargetPart == PART_QUERY_NAME) {
          myTargetPart = PART_QUERY_VALUE;
          return token(p + 1, EQUALS);
        }
        boolean name = myTargetPart == PART_QUERY_NAME;
        return token(targetChunkEnd(p, name ? "&#=" : "&#"), name ? PARAMETER_NAME : PARAMETER_VALUE);
      }
      default -> {
        return token(targetChunkEnd(p, ""), FRAGMENT_VALUE);
      }
    }
  }

  /**
   * `/`, `?` and `#` move the target on to the path, the query and the fragment.
   */
  private IElementType targetDelimiter(char c, int p) {
    if (c == '/') {
      myTargetPart = PART_PATH;
      return token(p + 1, SEPARATOR);
    }
    if (c == '?') {
      myTargetPart = PART_QUERY_NAME;
      return token(p + 1, QUESTION);
    }
    if (c == '#') {
      myTargetPart = PART_FRAGMENT;
      return token(p + 1, FRAGMENT_SEPARATOR);
    }
    return null;
  }

  /**
   * End of the scheme name when the text at p is `name://` (p itself for the `://`), else -1.
   */
  private int schemeEnd(int p) {
    if (startsWith(p, "://")) return p;
    if (!Character.isLetter(charAt(p))) return -1;
    int q = p;
    while (q < myEnd && (Character.isLetterOrDigit(charAt(q)) || charAt(q) == '+' || charAt(q) == '.' || charAt(q) == '-')) q++;
    return startsWith(q, "://") ? q : -1;
  }

  private int targetChunkEnd(int p, String delimiters) {
    int q = p;
    while (q < myEnd && !isWhitespace(charAt(q)) && delimiters.indexOf(charAt(q)) < 0 && !startsWith(q, "{{")) q++;
    // An empty chunk still yields one character, so the caller's token is never empty.
    return q == p ? p + 1 : q;
  }

  private IElementType lineEnd() {
    int p = myTokenStart;
    char c = charAt(p);
    if (isEol(c)) return requestLineBreak();
    if (isSpace(c)) return token(skipSpaces(p), TokenType.WHITE_SPACE);
    int q = p;
    while (q < myEnd && !isWhitespace(charAt(q))) q++;
    // Only a word starting with "HTTP/" is a protocol. Any other word after the target becomes one
    // BAD_CHARACTER token.
    return token(q, startsWith(p, "HTTP/") ? PROTOCOL : TokenType.BAD_CHARACTER);
  }

  /**
   * A line break in the request line: an indented non-blank next line continues the request line,
   * otherwise the headers begin.
   */
  private IElementType requestLineBreak() {
    int next = lineBreakEnd(myTokenStart);
    int indented = skipSpaces(next);
    // An indented, non-blank next line continues the target as one whitespace token, and
    // myTargetPart keeps its part. So "?a=1" followed by an indented "&b=2" stays one query.
    // Otherwise only the line break is consumed and the headers begin.
    if (indented > next && indented < myEnd && !isEol(charAt(indented))) {
      myState = TARGET;
      return token(indented, TokenType.WHITE_SPACE);
    }
    myState = HEADERS;
    return token(next, TokenType.WHITE_SPACE);
  }

  // ---- headers

  private IElementType headers() {
    int p = myTokenStart;
    char c = charAt(p);
    // At a line start, a blank line ends the headers. whitespace(true) then takes all whitespace
    // up to the first body character.
    if (!atLineStart(p)) {
      if (isEol(c)) return token(lineBreakEnd(p), TokenType.WHITE_SPACE);
      if (isSpace(c)) return token(skipSpaces(p), TokenType.WHITE_SPACE);
    }
    else if (isBlankLine(p)) {
      myState = BODY;
      return whitespace(true);
    }
    // A "###", a file sign line or a multipart boundary starts the body even without a blank line.
    if (atLineStart(p) && (startsWith(p, "###") || isBodyLineStart(p))) {
      myState = BODY;
      return body();
    }
    if (isSpace(c)) return token(skipSpaces(p), TokenType.WHITE_SPACE);
    // Comments among headers are always plain LINE_COMMENT lines; no doc comment check is made
    // here.
    if (c == '#' || startsWith(p, "//")) return toLineEnd(LINE_COMMENT);
    int q = p;
    while (q < myEnd && !isEol(charAt(q)) && charAt(q) != ':') q++;
    if (charAt(q) == ':') {
      // Content-Type is matched without case, and only outside a multipart part, so a part's own
      // Content-Type leaves the boundary and form flag alone. When a name precedes the colon,
      // headerValue() emits the colon, so spaces before it get their own token. A line starting
      // with ":" gets its COLON here.
      myContentTypeHeader = !myInPart && "content-type".equalsIgnoreCase(myBuffer.subSequence(p, trimEnd(p, q)).toString());
      myState = HEADER_VALUE;
      myColonPending = q > p;
      if (q == p) return token(p + 1, COLON);
    }
    return token(trimEnd(p, q), FIELD_NAME);
  }

  private IElementType headerValue() {
    int p = myTokenStart;
    char c = charAt(p);
    if (isEol(c)) {
      myState = HEADERS;
      return token(lineBreakEnd(p), TokenType.WHITE_SPACE);
    }
    if (isSpace(c)) return token(skipSpaces(p), TokenType.WHITE_SPACE);
    // Only the first colon is a COLON token. In "Host: a:8080" the chunk "a:8080" keeps its colon,
    // because a chunk ends only at a line end, ";" or "{{".
    if (c == ':' && myColonPending) {
      myColonPending = false;
      return token(p + 1, COLON);
    }
    if (c == ';') return token(p + 1, SEMICOLON);
    if (startsWith(p, "{{")) return startVariable();
    int q = p;
    while (q < myEnd && !isEol(charAt(q)) && charAt(q) != ';' && !startsWith(q, "{{")) q++;
    q = trimEnd(p, q);
    // For "multipart/form-data; boundary=\"B\"", the chunk after ";" sets myBoundary to B. The
    // "boundary=" prefix is matched with case and only as its own chunk. The form type must be the
    // whole chunk, matched without case.
    if (myContentTypeHeader) {
      String value = myBuffer.subSequence(p, q).toString();
      if (value.startsWith("boundary=")) myBoundary = unquote(value.substring("boundary=".length()).trim());
      if (value.equalsIgnoreCase("application/x-www-form-urlencoded")) myFormBody = true;
    }
    return token(q, FIELD_VALUE);
  }

  // ---- body

  private boolean isBodyLineStart(int p) {
    return startsWith(p, "<> ") || startsWith(p, ">>! ") || startsWith(p, ">> ") || startsWith(p, "> ") || startsWith(p, "< ")
           || isBoundaryLine(p);
  }

  private boolean isBoundaryLine(int p) {
    return myBoundary != null && !myBoundary.isEmpty() && startsWith(p, "--" + myBoundary);
  }

  private IElementType body() {
    int p = myTokenStart;
    char c = charAt(p);
    // After a line break, whitespace stops before a non-blank character, so the line-start markers
    // below apply. An indented "###" stays ordinary text.
    if (isWhitespace(c)) return whitespace(false);
    if (atLineStart(p)) {
      if (startsWith(p, "###")) {
        myState = YYINITIAL;
        return initial();
      }
      // Each sign token covers the marker without its space; for example, ">>! " gives a
      // three-character FORCE_OUTPUT_FILE_SIGN.
      if (startsWith(p, "<> ")) return pathSign(p + 2, DIFFERENCE_FILE_SIGN);
      if (startsWith(p, ">>! ")) return pathSign(p + 3, FORCE_OUTPUT_FILE_SIGN);
      if (startsWith(p, ">> ")) return pathSign(p + 2, OUTPUT_FILE_SIGN);
      if (startsWith(p, "> ")) return pathSign(p + 1, RESPONSE_HANDLER_SIGN);
      if (startsWith(p, "< ")) return pathSign(p + 1, INPUT_FILE_SIGN);
      if (isBoundaryLine(p)) {
        int q = trimmedLineEnd(p);
        // With boundary B, "--B" opens a part whose headers follow. "--B--" closes the parts and
        // stays in the body. The line is compared after trailing spaces are trimmed.
        boolean last = myBuffer.subSequence(p, q).toString().equals("--" + myBoundary + "--");
        myInPart = !last;
        // the part's headers follow the boundary line
        if (!last) myState = HEADERS;
        return token(q, MULTIPART_BOUNDARY);
      }
      // "===" counts only at a line start when followed by whitespace or the range end. "===
      // wait-for-server" then gives WAIT_FOR_SERVER.
      if (startsWith(p, "===") && (p + 3 >= myEnd || isWhitespace(charAt(p + 3)))) return token(p + 3, MESSAGE_SEPARATOR);
    }
    if (startsWith(p, "wait-for-server") && isMessageSeparatorBefore(p)) return token(p + "wait-for-server".length(), WAIT_FOR_SERVER);
    // Other text becomes one MESSAGE_TEXT token per whitespace-separated word.
    if (myFormBody && !myInPart) return formBody();
    int q = p;
    while (q < myEnd && !isWhitespace(charAt(q))) q++;
    return token(q, MESSAGE_TEXT);
  }

  private boolean isMessageSeparatorBefore(int p) {
    // Walks back over spaces and tabs only, so the "===" must be at the start of the same line.
    int q = p;
    while (q > 0 && isSpace(myBuffer.charAt(q - 1))) q--;
    return q >= 3 && myBuffer.subSequence(q - 3, q).toString().equals("===") && atLineStart(q - 3);
  }

  private IElementType formBody() {
    int p = myTokenStart;
    char c = charAt(p);
    if (startsWith(p, "{{")) return startVariable();
    // "a=1&b=x=y" gives name "a", EQUALS, value "1", AND, name "b", EQUALS, then value "x=y".
    if (c == '&') {
      myAfterEquals = false;
      return token(p + 1, AND);
    }
    if (c == '=' && !myAfterEquals) {
      myAfterEquals = true;
      return token(p + 1, EQUALS);
    }
    int q = p;
    while (q < myEnd && !isWhitespace(charAt(q)) && charAt(q) != '&' && !(charAt(q) == '=' && !myAfterEquals) && !startsWith(q, "{{")) q++;
    return token(q == p ? p + 1 : q, myAfterEquals ? PARAMETER_VALUE : PARAMETER_NAME);
  }

  /**
   * `<`, `>`, `>>`, `>>!` or `<>`: a file path or a `{% script %}` follows on the line.
   */
  private IElementType pathSign(int end, IElementType sign) {
    // filePath() returns to this saved state at the line end.
    myPathReturnState = myState;
    myState = FILE_PATH_STATE;
    return token(end, sign);
  }

  private IElementType filePath() {
    int p = myTokenStart;
    char c = charAt(p);
    if (isEol(c)) {
      myState = myPathReturnState;
      return advance0();
    }
    if (isSpace(c)) return token(skipSpaces(p), TokenType.WHITE_SPACE);
    // "> {% run() %}" gives RESPONSE_HANDLER_SIGN, whitespace, SCRIPT_START, SCRIPT_TEXT, then
    // SCRIPT_END. Text after the closing "%}" on that line is path text again.
    if (startsWith(p, "{%")) {
      myState = SCRIPT;
      return token(p + 2, SCRIPT_START);
    }
    if (startsWith(p, "{{")) return startVariable();
    int q = p;
    while (q < myEnd && !isEol(charAt(q)) && !startsWith(q, "{{")) q++;
    return token(Math.max(trimEnd(p, q), p + 1), FILE_PATH_PART);
  }

  private IElementType script() {
    int p = myTokenStart;
    if (startsWith(p, "%}")) {
      myState = FILE_PATH_STATE;
      return token(p + 2, SCRIPT_END);
    }
    // Line ends do not stop script text, so a multi-line script is one SCRIPT_TEXT token. Without
    // a closing "%}" it runs to the range end.
    int q = p;
    while (q < myEnd && !startsWith(q, "%}")) q++;
    return token(q, SCRIPT_TEXT);
  }

  // ---- variables

  private IElementType startVariable() {
    // One return state is enough, since VARIABLE and DYNAMIC_ARGS never open another "{{".
    myReturnState = myState;
    myState = VARIABLE;
    return token(myTokenStart + 2, LBRACES);
  }

  private IElementType variable() {
    int p = myTokenStart;
    char c = charAt(p);
    // An unclosed "{{" ends at the line end. "{{$auth.token(\"id\")}}" gives LBRACES,
    // DYNAMIC_SIGN, IDENTIFIER "auth.token", LPAREN, ARGUMENT "\"id\"", RPAREN, then RBRACES.
    if (isEol(c)) {
      myState = myReturnState;
      return advance0();
    }
    if (isSpace(c)) return token(skipSpaces(p), TokenType.WHITE_SPACE);
    if (startsWith(p, "}}")) {
      myState = myReturnState;
      return token(p + 2, RBRACES);
    }
    if (c == '$') return token(p + 1, DYNAMIC_SIGN);
    if (c == '(') {
      myState = DYNAMIC_ARGS;
      return token(p + 1, LPAREN);
    }
    int q = p;
    while (q < myEnd && !isWhitespace(charAt(q)) && "{}()$".indexOf(charAt(q)) < 0) q++;
    // A lone "{", "}" or ")" is one BAD_CHARACTER.
    return q == p ? token(p + 1, TokenType.BAD_CHARACTER) : token(q, IDENTIFIER);
  }

  private IElementType dynamicArgs() {
    int p = myTokenStart;
    char c = charAt(p);
    // "}}" or a line break ends the arguments without an RPAREN; VARIABLE then closes or leaves.
    if (isEol(c) || startsWith(p, "}}")) {
      myState = VARIABLE;
      return advance0();
    }
    if (isSpace(c)) return token(skipSpaces(p), TokenType.WHITE_SPACE);
    if (c == ',') return token(p + 1, COMMA);
    if (c == ')') {
      myState = VARIABLE;
      return token(p + 1, RPAREN);
    }
    int q = p + 1;
    // A quoted argument runs to its closing quote, which is kept in the token, or to the line end
    // when the quote is never closed.
    if (c == '"' || c == '\'') {
      while (q < myEnd && charAt(q) != c && !isEol(charAt(q))) q++;
      if (charAt(q) == c) q++;
    }
    else {
      while (q < myEnd && !isWhitespace(charAt(q)) && ",)".indexOf(charAt(q)) < 0 && !startsWith(q, "}}")) q++;
    }
    return token(q, ARGUMENT);
  }

  // ---- helpers

  // lexes again at the same offset in the new state
  private IElementType advance0() {
    myTokenEnd = myTokenStart;
    return advance();
  }

  /**
   * Whitespace up to the next non-blank character; in the body it stops at a line start so that the
   * line's first character can be checked.
   */
  private IElementType whitespace(boolean acrossLines) {
    int q = myTokenStart;
    while (q < myEnd && isWhitespace(charAt(q))) {
      q++;
      if (!acrossLines && isEol(charAt(q - 1)) && q < myEnd && !isWhitespace(charAt(q))) break;
    }
    return token(q, TokenType.WHITE_SPACE);
  }

  private IElementType toLineEnd(IElementType type) {
    int q = myTokenStart;
    while (q < myEnd && !isEol(charAt(q))) q++;
    // Trailing spaces are left for the next call to lex as their own whitespace token.
    return token(trimEnd(myTokenStart, q), type);
  }

  private int trimmedLineEnd(int p) {
    int q = p;
    while (q < myEnd && !isEol(charAt(q))) q++;
    // Callers pass a p at a non-space character, so the result is at least p + 1.
    return Math.max(trimEnd(p, q), p + 1);
  }

  private int trimEnd(int from, int to) {
    while (to > from && isSpace(myBuffer.charAt(to - 1))) to--;
    return to;
  }

  private int skipSpaces(int p) {
    while (p < myEnd && isSpace(charAt(p))) p++;
    return p;
  }

  private int lineBreakEnd(int p) {
    if (charAt(p) == '\r' && charAt(p + 1) == '\n') return p + 2;
    return isEol(charAt(p)) ? p + 1 : p;
  }

  private boolean isBlankLine(int p) {
    int q = skipSpaces(p);
    return q >= myEnd || isEol(charAt(q));
  }

  private boolean atLineStart(int p) {
    // Reads the buffer before p directly, so a range that reset() starts in mid-buffer still knows
    // whether it begins a line.
    return p == 0 || isEol(myBuffer.charAt(p - 1));
  }

  private boolean startsWith(int p, String prefix) {
    if (p + prefix.length() > myEnd) return false;
    for (int i = 0; i < prefix.length(); i++) {
      if (myBuffer.charAt(p + i) != prefix.charAt(i)) return false;
    }
    return true;
  }

  private char charAt(int p) {
    // Past the end this gives '\0', which isSpace, isEol and isLetter all reject.
    return p < myEnd ? myBuffer.charAt(p) : '\0';
  }

  private IElementType token(int end, IElementType type) {
    // Token ends are clamped to myEnd, so a token never runs past the range.
    myTokenEnd = Math.min(end, myEnd);
    return type;
  }

  private static String unquote(String value) {
    return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
  }

  private static boolean isSpace(char c) {
    return c == ' ' || c == '\t';
  }

  private static boolean isEol(char c) {
    return c == '\n' || c == '\r';
  }

  private static boolean isWhitespace(char c) {
    return isSpace(c) || isEol(c);
  }
}
