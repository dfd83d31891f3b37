// Stand-in for the host IDE API: the token stream a parser reads, with markers that become tree nodes.
// White-space and comment tokens of the parser definition are skipped and left outside the edges of markers.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiBuilder {
  @NotNull CharSequence getOriginalText();

  @Nullable IElementType getTokenType();

  @Nullable String getTokenText();

  /** Gives the current token another type (for contextual keywords). */
  void remapCurrentToken(IElementType type);

  int getCurrentOffset();

  void advanceLexer();

  boolean eof();

  /** The type of the steps-th significant token after the current one (0 is the current one). */
  @Nullable IElementType lookAhead(int steps);

  /** The type of the token steps raw tokens (white space included) away from the current one. */
  @Nullable IElementType rawLookup(int steps);

  int rawTokenTypeStart(int steps);

  int rawTokenIndex();

  void rawAdvanceLexer(int steps);

  @NotNull Marker mark();

  /** Leaves an empty error node with the message at the current position. */
  void error(@NotNull String messageText);

  @NotNull ASTNode getTreeBuilt();

  void setDebugMode(boolean dbgMode);

  interface Marker {
    /** A new marker that starts where this one starts and will enclose it. */
    @NotNull Marker precede();

    void drop();

    /** Forgets this marker and the ones after it, and moves back to where it was made. */
    void rollbackTo();

    void done(@NotNull IElementType type);

    /** Like done, but the node becomes a single leaf of the given type. */
    void collapse(@NotNull IElementType type);

    /** Like done, but the node ends where the given later marker starts. */
    void doneBefore(@NotNull IElementType type, @NotNull Marker before);

    void doneBefore(@NotNull IElementType type, @NotNull Marker before, @NotNull String errorMessage);

    void error(@NotNull String message);

    void errorBefore(@NotNull String message, @NotNull Marker before);
  }
}
