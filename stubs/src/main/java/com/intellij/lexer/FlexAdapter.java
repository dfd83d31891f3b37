// Stand-in for the host IDE API: adapts a JFlex lexer to the Lexer contract (a token is read lazily, state before it kept).
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/**
 * Every getter first calls locateToken, which reads the next token from the wrapped JFlex lexer
 * only after advance has cleared the type; once a read yields null or throws, no further token is
 * read.
 */
public class FlexAdapter extends LexerBase {
  private final FlexLexer myFlex;
  private IElementType myTokenType;
  private CharSequence myText;
  private int myTokenStart;
  private int myTokenEnd;
  private int myBufferEnd;
  private int myState;
  private boolean myFailed;

  public FlexAdapter(@NotNull FlexLexer flex) {
    myFlex = flex;
  }

  public FlexLexer getFlex() {
    return myFlex;
  }

  @Override
  public void start(@NotNull CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myText = buffer;
    myTokenStart = myTokenEnd = startOffset;
    myBufferEnd = endOffset;
    myFailed = false;
    myFlex.reset(myText, startOffset, endOffset, initialState);
    myTokenType = null;
  }

  @Override
  public int getState() {
    locateToken();
    return myState;
  }

  @Override
  public IElementType getTokenType() {
    locateToken();
    return myTokenType;
  }

  @Override
  public int getTokenStart() {
    locateToken();
    return myTokenStart;
  }

  @Override
  public int getTokenEnd() {
    locateToken();
    return myTokenEnd;
  }

  @Override
  public void advance() {
    locateToken();
    myTokenType = null;
  }

  @Override
  public @NotNull CharSequence getBufferSequence() {
    return myText;
  }

  @Override
  public int getBufferEnd() {
    return myBufferEnd;
  }

  protected void locateToken() {
    if (myTokenType != null || myFailed) return;
    try {
      myState = myFlex.yystate();
      myTokenStart = myFlex.getTokenEnd();
      myTokenType = myFlex.advance();
      myTokenEnd = myFlex.getTokenEnd();
      if (myTokenType == null) myFailed = true;
    }
    catch (IOException | Error e) {
      // the rest of the buffer becomes one bad character token
      myFailed = true;
      myTokenType = com.intellij.psi.TokenType.BAD_CHARACTER;
      myTokenEnd = myBufferEnd;
    }
  }
}
