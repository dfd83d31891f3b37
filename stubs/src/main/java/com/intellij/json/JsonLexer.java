// Stand-in for the host IDE API: a hand-written JSON lexer. Besides strict JSON it tolerates single-quoted
// strings and // and /* */ comments; anything else it cannot place becomes a one-character BAD_CHARACTER.
package com.intellij.json;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * Each token is scanned by hand over the buffer. The IntelliJ Platform's JsonLexer is a
 * FlexAdapter over a lexer generated from a JFlex grammar.
 */
public class JsonLexer extends LexerBase {
  private CharSequence myBuffer = "";
  private int myEnd;
  private int myTokenStart;
  private int myTokenEnd;
  private IElementType myTokenType;

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTokenEnd = startOffset;
    advance();
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public IElementType getTokenType() {
    return myTokenType;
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
  public @NotNull CharSequence getBufferSequence() {
    return myBuffer;
  }

  @Override
  public int getBufferEnd() {
    return myEnd;
  }

  @Override
  public void advance() {
    int i = myTokenStart = myTokenEnd;
    if (i >= myEnd) {
      myTokenType = null;
      return;
    }
    char c = myBuffer.charAt(i);
    IElementType type;
    if (Character.isWhitespace(c)) {
      while (i < myEnd && Character.isWhitespace(myBuffer.charAt(i))) i++;
      type = TokenType.WHITE_SPACE;
    }
    else if (c == '"' || c == '\'') {
      i++;
      while (i < myEnd) {
        char d = myBuffer.charAt(i);
        if (d == '\n' || d == '\r') break;  // unterminated: the string ends with the line
        i++;
        if (d == c) break;
        if (d == '\\' && i < myEnd && myBuffer.charAt(i) != '\n' && myBuffer.charAt(i) != '\r') i++;
      }
      // Both quote kinds give the one STRING type here. The platform's JSON lexer returns
      // DOUBLE_QUOTED_STRING or SINGLE_QUOTED_STRING, so checks for either of those types never
      // match tokens from this lexer.
      type = JsonElementTypes.STRING;
    }
    else if (c == '-' || isDigit(c)) {
      if (c == '-') i++;
      i = skipDigits(i);
      if (i < myEnd && myBuffer.charAt(i) == '.') i = skipDigits(i + 1);
      if (i < myEnd && (myBuffer.charAt(i) == 'e' || myBuffer.charAt(i) == 'E')) {
        i++;
        if (i < myEnd && (myBuffer.charAt(i) == '+' || myBuffer.charAt(i) == '-')) i++;
        i = skipDigits(i);
      }
      type = JsonElementTypes.NUMBER;
    }
    else if (Character.isJavaIdentifierStart(c)) {
      while (i < myEnd && Character.isJavaIdentifierPart(myBuffer.charAt(i))) i++;
      String word = myBuffer.subSequence(myTokenStart, i).toString();
      type = switch (word) {
        case "true" -> JsonElementTypes.TRUE;
        case "false" -> JsonElementTypes.FALSE;
        case "null" -> JsonElementTypes.NULL;
        default -> JsonElementTypes.IDENTIFIER;
      };
    }
    else if (c == '/' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '/') {
      while (i < myEnd && myBuffer.charAt(i) != '\n' && myBuffer.charAt(i) != '\r') i++;
      type = JsonElementTypes.LINE_COMMENT;
    }
    else if (c == '/' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '*') {
      i += 2;
      while (i < myEnd && !(myBuffer.charAt(i) == '*' && i + 1 < myEnd && myBuffer.charAt(i + 1) == '/')) i++;
      i = Math.min(i + 2, myEnd);  // an unterminated comment runs to the end
      type = JsonElementTypes.BLOCK_COMMENT;
    }
    else {
      i++;
      type = switch (c) {
        case '{' -> JsonElementTypes.L_CURLY;
        case '}' -> JsonElementTypes.R_CURLY;
        case '[' -> JsonElementTypes.L_BRACKET;
        case ']' -> JsonElementTypes.R_BRACKET;
        case ',' -> JsonElementTypes.COMMA;
        case ':' -> JsonElementTypes.COLON;
        default -> TokenType.BAD_CHARACTER;
      };
    }
    myTokenEnd = i;
    myTokenType = type;
  }

  private static boolean isDigit(char c) {
    return c >= '0' && c <= '9';
  }

  private int skipDigits(int i) {
    while (i < myEnd && isDigit(myBuffer.charAt(i))) i++;
    return i;
  }
}
