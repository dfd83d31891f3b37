// Stand-in for the host IDE API: the JSON parser over a PsiBuilder. It never fails: unexpected tokens are
// wrapped in error elements and missing ones leave empty error elements, so malformed text still gives a tree.
package com.intellij.json;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

import static com.intellij.json.JsonElementTypes.*;

/**
 * Error recovery here is written by hand. The IntelliJ Platform's JSON parser is generated by
 * Grammar-Kit, so the error elements, their messages and their places in the tree can differ from
 * the platform's.
 */
public class JsonParser implements PsiParser {
  private static final TokenSet VALUE_START = TokenSet.create(L_CURLY, L_BRACKET, STRING, NUMBER, TRUE, FALSE, NULL);

  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder b) {
    PsiBuilder.Marker file = b.mark();
    boolean first = true;
    while (!b.eof()) {
      // further top-level values are kept (JsonFile.getAllTopLevelValues), after an empty error element
      if (!first && VALUE_START.contains(b.getTokenType())) b.error("End of file expected");
      if (parseValue(b)) first = false;
      else errorToken(b, first ? "Value expected" : "End of file expected");
    }
    file.done(root);
    return b.getTreeBuilt();
  }

  /**
   * The platform's JSON parser takes a bare IDENTIFIER as a REFERENCE_EXPRESSION value. Here an
   * IDENTIFIER is not a value, so false comes back and each caller wraps the token in an error
   * element instead.
   */
  private static boolean parseValue(PsiBuilder b) {
    IElementType type = b.getTokenType();
    if (type == L_CURLY) parseObject(b);
    else if (type == L_BRACKET) parseArray(b);
    else if (type == STRING) literal(b, STRING_LITERAL);
    else if (type == NUMBER) literal(b, NUMBER_LITERAL);
    else if (type == TRUE || type == FALSE) literal(b, BOOLEAN_LITERAL);
    else if (type == NULL) literal(b, NULL_LITERAL);
    else return false;
    return true;
  }

  private static void literal(PsiBuilder b, IElementType type) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    m.done(type);
  }

  /** Wraps the current token in an error element. */
  private static void errorToken(PsiBuilder b, String message) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    m.error(message);
  }

  private static void parseObject(PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    while (true) {
      IElementType type = b.getTokenType();
      if (type == null || type == R_BRACKET) {
        b.error("'}' expected");
        break;
      }
      if (type == R_CURLY) {
        b.advanceLexer();
        break;
      }
      if (type == STRING) {
        parseProperty(b);
      }
      else if (type == L_CURLY || type == L_BRACKET) {
        PsiBuilder.Marker error = b.mark();
        parseValue(b);
        error.error("Property expected");
        continue;
      }
      else {
        errorToken(b, "Property expected");
        continue;
      }
      type = b.getTokenType();
      if (type == COMMA) {
        b.advanceLexer();
        if (b.getTokenType() == R_CURLY) b.error("Property expected");
      }
      else if (type != R_CURLY && type != null) {
        b.error("',' or '}' expected");
      }
    }
    m.done(OBJECT);
  }

  private static void parseProperty(PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    literal(b, STRING_LITERAL);
    if (b.getTokenType() == COLON) {
      b.advanceLexer();
      if (!parseValue(b)) {
        IElementType type = b.getTokenType();
        if (type == null || type == COMMA || type == R_CURLY || type == R_BRACKET) b.error("Value expected");
        else errorToken(b, "Value expected");
      }
    }
    else {
      b.error("':' expected");
    }
    m.done(PROPERTY);
  }

  private static void parseArray(PsiBuilder b) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    while (true) {
      IElementType type = b.getTokenType();
      if (type == null || type == R_CURLY) {
        b.error("']' expected");
        break;
      }
      if (type == R_BRACKET) {
        b.advanceLexer();
        break;
      }
      if (type == COMMA) {
        b.error("Value expected");
        b.advanceLexer();
        continue;
      }
      if (!parseValue(b)) {
        errorToken(b, "Value expected");
        continue;
      }
      type = b.getTokenType();
      if (type == COMMA) {
        b.advanceLexer();
        if (b.getTokenType() == R_BRACKET) b.error("Value expected");
      }
      else if (type != R_BRACKET && type != null) {
        b.error("',' or ']' expected");
      }
    }
    m.done(ARRAY);
  }
}
