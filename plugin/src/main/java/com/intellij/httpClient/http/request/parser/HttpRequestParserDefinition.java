/*
 * Tells the IDE how to build PSI for HTTP request files: a JFlex lexer wrapped in FlexAdapter,
 * HttpRequestParser for the tree, and FILE as the root type. Nodes become PSI through the
 * element-type factory, and the file itself becomes an HttpRequestPsiFile.
 */
package com.intellij.httpClient.http.request.parser;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.lexer.HttpRequestLexerDistributionDetailsService;
import com.intellij.httpClient.http.request.lexer._HttpRequestFileLexer;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.FlexAdapter;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public final class HttpRequestParserDefinition implements ParserDefinition {
  public static final IFileElementType FILE = new IFileElementType(HttpRequestLanguage.INSTANCE);
  /**
   * LINE_COMMENT is the only comment token; PsiBuilder skips comment tokens, so the parser never
   * sees line comments.
   */
  private static final TokenSet COMMENTS = TokenSet.create(HttpRequestElementTypes.LINE_COMMENT);

  /**
   * Each lexer gets its own manager from the application service, so method context never leaks
   * between lexers.
   */
  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new FlexAdapter(new _HttpRequestFileLexer(HttpRequestLexerDistributionDetailsService.getInstance().provideExtensionsLexemesManager()));
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    // A new parser on each call; the parser keeps no state between parses.
    return new HttpRequestParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return COMMENTS;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    // Empty, so no token is treated as a string literal.
    return TokenSet.EMPTY;
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    return HttpRequestElementTypes.Factory.createElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new HttpRequestPsiFile(viewProvider);
  }
}
