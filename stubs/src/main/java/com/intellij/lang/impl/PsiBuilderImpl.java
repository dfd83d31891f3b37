// Stand-in for the host IDE API: the PsiBuilder. The text is lexed up front; markers are kept in one production
// list (starts and dones in order) that getTreeBuilt turns into a tree. White space and comments are skipped
// eagerly, so a marker starts on a significant token; at done() the trailing ones are left outside. A lazy-parseable
// token's text is parsed by its language at once.
package com.intellij.lang.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class PsiBuilderImpl implements PsiBuilder {
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private final TokenSet myComments;
  private final List<IElementType> myTypes = new ArrayList<>();
  /** Start of each token, plus the text length at the end. */
  private final List<Integer> myStarts = new ArrayList<>();
  private final List<Object> myProduction = new ArrayList<>();
  private int myCurrent;

  public PsiBuilderImpl(@NotNull ParserDefinition definition, @NotNull Lexer lexer, @NotNull CharSequence text) {
    myText = text;
    myWhitespaces = definition.getWhitespaceTokens();
    myComments = definition.getCommentTokens();
    lexer.start(text);
    int end = 0;
    for (IElementType type = lexer.getTokenType(); type != null; lexer.advance(), type = lexer.getTokenType()) {
      int start = lexer.getTokenStart();
      if (start > end) addToken(TokenType.BAD_CHARACTER, end);
      addToken(type, start);
      end = lexer.getTokenEnd();
    }
    if (end < text.length()) addToken(TokenType.BAD_CHARACTER, end);
    myStarts.add(text.length());
    skipWhitespace();
  }

  private void addToken(IElementType type, int start) {
    myTypes.add(type);
    myStarts.add(start);
  }

  private boolean isWhitespaceOrComment(int index) {
    IElementType type = myTypes.get(index);
    return myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrent < myTypes.size() && isWhitespaceOrComment(myCurrent)) myCurrent++;
  }

  @Override
  public @NotNull CharSequence getOriginalText() {
    return myText;
  }

  @Override
  public IElementType getTokenType() {
    return eof() ? null : myTypes.get(myCurrent);
  }

  @Override
  public String getTokenText() {
    return eof() ? null : myText.subSequence(myStarts.get(myCurrent), myStarts.get(myCurrent + 1)).toString();
  }

  @Override
  public void remapCurrentToken(IElementType type) {
    if (!eof()) myTypes.set(myCurrent, type);
  }

  @Override
  public int getCurrentOffset() {
    return myStarts.get(Math.min(myCurrent, myTypes.size()));
  }

  @Override
  public void advanceLexer() {
    if (eof()) return;
    myCurrent++;
    skipWhitespace();
  }

  @Override
  public boolean eof() {
    return myCurrent >= myTypes.size();
  }

  @Override
  public IElementType lookAhead(int steps) {
    int index = myCurrent;
    for (int i = 0; i < steps && index < myTypes.size(); i++) {
      index++;
      while (index < myTypes.size() && isWhitespaceOrComment(index)) index++;
    }
    return index < myTypes.size() ? myTypes.get(index) : null;
  }

  @Override
  public IElementType rawLookup(int steps) {
    int index = myCurrent + steps;
    return index >= 0 && index < myTypes.size() ? myTypes.get(index) : null;
  }

  /**
   * A position before the first token is clamped to offset 0 here, where the platform returns -1.
   */
  @Override
  public int rawTokenTypeStart(int steps) {
    int index = Math.max(0, Math.min(myCurrent + steps, myTypes.size()));
    return myStarts.get(index);
  }

  @Override
  public int rawTokenIndex() {
    return myCurrent;
  }

  /**
   * Negative steps move back here, clamped at the first token, while the platform only advances
   * and throws IllegalArgumentException for a negative count.
   */
  @Override
  public void rawAdvanceLexer(int steps) {
    myCurrent = Math.max(0, Math.min(myCurrent + steps, myTypes.size()));
    skipWhitespace();
  }

  @Override
  public @NotNull Marker mark() {
    StartMarker marker = new StartMarker(myCurrent);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(@NotNull String messageText) {
    mark().error(messageText);
  }

  /**
   * The flag is ignored in this stub, while the platform's debug mode adds checks on the order in
   * which markers are done.
   */
  @Override
  public void setDebugMode(boolean dbgMode) {
  }

  private final class StartMarker implements Marker {
    final int myLexeme;
    IElementType myType;
    DoneMarker myDone;
    String myErrorMessage;
    boolean myCollapse;

    StartMarker(int lexeme) {
      myLexeme = lexeme;
    }

    @Override
    public @NotNull Marker precede() {
      StartMarker marker = new StartMarker(myLexeme);
      myProduction.add(myProduction.lastIndexOf(this), marker);
      return marker;
    }

    @Override
    public void drop() {
      myProduction.remove(myProduction.lastIndexOf(this));
    }

    @Override
    public void rollbackTo() {
      int index = myProduction.lastIndexOf(this);
      myProduction.subList(index, myProduction.size()).clear();
      myCurrent = myLexeme;
    }

    @Override
    public void done(@NotNull IElementType type) {
      myType = type;
      myDone = new DoneMarker(this, myCurrent);
      myProduction.add(myDone);
    }

    @Override
    public void collapse(@NotNull IElementType type) {
      done(type);
      myCollapse = true;
    }

    @Override
    public void doneBefore(@NotNull IElementType type, @NotNull Marker before) {
      StartMarker next = (StartMarker)before;
      myType = type;
      myDone = new DoneMarker(this, next.myLexeme);
      myProduction.add(myProduction.lastIndexOf(next), myDone);
    }

    @Override
    public void doneBefore(@NotNull IElementType type, @NotNull Marker before, @NotNull String errorMessage) {
      StartMarker error = (StartMarker)before.precede();
      error.myErrorMessage = errorMessage;
      error.doneBefore(TokenType.ERROR_ELEMENT, before);
      doneBefore(type, error);
    }

    @Override
    public void error(@NotNull String message) {
      myErrorMessage = message;
      done(TokenType.ERROR_ELEMENT);
    }

    @Override
    public void errorBefore(@NotNull String message, @NotNull Marker before) {
      myErrorMessage = message;
      doneBefore(TokenType.ERROR_ELEMENT, before);
    }

    @Override
    public String toString() {
      return "Marker(" + myType + "@" + myLexeme + ")";
    }
  }

  private record DoneMarker(StartMarker start, int lexeme) {
  }

  // ---- tree building ------------------------------------------------------------------------------------

  /** Where a done marker really ends: before the white space and comments that precede it. */
  private int endLexeme(DoneMarker done) {
    int end = done.lexeme;
    while (end > done.start.myLexeme && isWhitespaceOrComment(end - 1)) end--;
    return end;
  }

  private TreeElement createLeaf(int index) {
    IElementType type = myTypes.get(index);
    CharSequence text = myText.subSequence(myStarts.get(index), myStarts.get(index + 1));
    if (type instanceof ILazyParseableElementType lazy) return (TreeElement)lazy.parseContents(text);
    if (myWhitespaces.contains(type)) return new PsiWhiteSpaceImpl(type, text);
    if (myComments.contains(type)) return new PsiCommentImpl(type, text);
    return new LeafPsiElement(type, text);
  }

  private static CompositeElement createComposite(StartMarker marker, boolean root) {
    IElementType type = marker.myType == null ? TokenType.ERROR_ELEMENT : marker.myType;
    CompositeElement node = root && type instanceof IFileElementType ? new FileElement(type) : new CompositeElement(type);
    if (marker.myErrorMessage != null) node.putUserData(PsiErrorElementImpl.ERROR_DESCRIPTION, marker.myErrorMessage);
    return node;
  }

  private int emitTokens(CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) parent.rawAddChild(createLeaf(i));
    return Math.max(from, to);
  }

  @Override
  public @NotNull ASTNode getTreeBuilt() {
    StartMarker rootMarker = (StartMarker)myProduction.get(0);
    CompositeElement root = createComposite(rootMarker, true);
    Deque<CompositeElement> stack = new ArrayDeque<>();
    stack.push(root);
    int current = 0;
    for (int i = 1; i < myProduction.size(); i++) {
      Object item = myProduction.get(i);
      if (item instanceof StartMarker marker) {
        if (marker.myDone == null) continue;  // never closed: its tokens stay in the parent
        current = emitTokens(stack.peek(), current, Math.max(marker.myLexeme, current));
        if (marker.myCollapse) {
          int end = Math.max(endLexeme(marker.myDone), current);
          CharSequence text = myText.subSequence(myStarts.get(current), myStarts.get(end));
          stack.peek().rawAddChild(new LeafPsiElement(marker.myType, text));
          current = end;
          i = myProduction.indexOf(marker.myDone);
          continue;
        }
        CompositeElement node = createComposite(marker, false);
        stack.peek().rawAddChild(node);
        stack.push(node);
      }
      else {
        DoneMarker done = (DoneMarker)item;
        if (done.start == rootMarker) break;
        current = emitTokens(stack.peek(), current, Math.max(endLexeme(done), current));
        stack.pop();
      }
    }
    // Tokens left after the root marker's done are added to the root silently, while the platform
    // logs an error that they were not inserted into the tree.
    emitTokens(root, current, myTypes.size());
    return root;
  }
}
