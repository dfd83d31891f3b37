// Stand-in for the host IDE API: the parser definition of JSON (lexer, parser, PSI classes, file).
package com.intellij.json;

import com.intellij.json.psi.impl.JsonFileImpl;
import com.intellij.json.psi.impl.JsonPsiImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public class JsonParserDefinition implements ParserDefinition {
  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new JsonLexer();
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new JsonParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return JsonElementTypes.FILE;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return JsonElementTypes.COMMENTS;
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    return JsonElementTypes.STRINGS;
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    return JsonPsiImpl.create(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new JsonFileImpl(viewProvider);
  }
}
