// Stand-in for the host IDE API: colours an editor's text by a lexer. One made for a file type is only set on an
// editor (its type is not kept); made for a document, its iterator walks the tokens of the document's file language
// (its parser definition's lexer).
package com.intellij.openapi.editor.highlighter;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorHighlighter {
  public EditorHighlighter(@Nullable FileType fileType) {
  }

  private com.intellij.openapi.editor.Document myDocument;
  private com.intellij.lexer.Lexer myLexer;

  /** The highlighter of [document], lexed with the lexer of [language]. */
  public static @NotNull EditorHighlighter forDocument(@NotNull com.intellij.openapi.editor.Document document, @NotNull com.intellij.lang.Language language) {
    EditorHighlighter highlighter = new EditorHighlighter(null);
    highlighter.myDocument = document;
    var definition = com.intellij.lang.LanguageParserDefinitions.INSTANCE.forLanguage(language);
    highlighter.myLexer = definition == null ? null : definition.createLexer(null);
    return highlighter;
  }

  public @NotNull HighlighterIterator createIterator(int startOffset) {
    com.intellij.lexer.Lexer lexer = myLexer;
    if (lexer == null) throw new IllegalStateException("No lexer for this highlighter");
    lexer.start(myDocument.getCharsSequence());
    while (lexer.getTokenType() != null && lexer.getTokenEnd() <= startOffset) lexer.advance();
    return new HighlighterIterator() {
      @Override
      public com.intellij.psi.tree.IElementType getTokenType() {
        return lexer.getTokenType();
      }

      @Override
      public int getStart() {
        return lexer.getTokenStart();
      }

      @Override
      public int getEnd() {
        return lexer.getTokenEnd();
      }

      @Override
      public void advance() {
        lexer.advance();
      }

      @Override
      public boolean atEnd() {
        return lexer.getTokenType() == null;
      }
    };
  }
}
