// Stand-in for the host IDE API: the parser definition of JavaScript. The JSON stand-in's lexer cuts the text into
// white space, comments, strings, words, numbers and single characters; the parser runs Rhino's own parser
// (org.mozilla.javascript.Parser) over the text and marks its calls, their callees and arguments (string literals as
// such) as PSI elements.
package com.intellij.lang.javascript;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.json.JsonElementTypes;
import com.intellij.json.JsonLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.ErrorCollector;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.StringLiteral;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

public class JavascriptParserDefinition implements ParserDefinition {
  static final IFileElementType FILE = new IFileElementType(JavascriptLanguage.INSTANCE);
  static final IElementType CALL = new IElementType("JS:CALL_EXPRESSION", JavascriptLanguage.INSTANCE);
  static final IElementType EXPRESSION = new IElementType("JS:EXPRESSION", JavascriptLanguage.INSTANCE);
  static final IElementType LITERAL = new IElementType("JS:LITERAL_EXPRESSION", JavascriptLanguage.INSTANCE);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new JsonLexer();
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new JsParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return FILE;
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
    IElementType type = node.getElementType();
    if (type == CALL) return new JsCallExpression(node);
    if (type == LITERAL) return new JsLiteralExpression(node);
    if (type == EXPRESSION) return new JsExpression(node);
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new JsFile(viewProvider);
  }

  private static final class JsParser implements PsiParser {
    private record Range(int start, int end, IElementType type) {
    }

    @Override
    public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
      List<Range> ranges = ranges(builder.getOriginalText().toString());
      ranges.sort(Comparator.comparingInt(Range::start).thenComparing(Comparator.comparingInt(Range::end).reversed()));
      PsiBuilder.Marker file = builder.mark();
      Deque<Range> open = new ArrayDeque<>();
      Deque<PsiBuilder.Marker> markers = new ArrayDeque<>();
      int next = 0;
      while (true) {
        int offset = builder.eof() ? Integer.MAX_VALUE : builder.getCurrentOffset();
        while (!open.isEmpty() && open.peek().end() <= offset) markers.pop().done(open.pop().type());
        for (; next < ranges.size() && ranges.get(next).start() <= offset; next++) {
          if (ranges.get(next).end() > offset && !builder.eof()) {
            open.push(ranges.get(next));
            markers.push(builder.mark());
          }
        }
        if (builder.eof()) break;
        builder.advanceLexer();
      }
      file.done(root);
      return builder.getTreeBuilt();
    }

    /** The calls of [text], their callees and arguments, by Rhino's parser; text it cannot parse gives none. */
    private static List<Range> ranges(String text) {
      List<Range> ranges = new ArrayList<>();
      CompilerEnvirons environs = new CompilerEnvirons();
      environs.setLanguageVersion(Context.VERSION_ES6);
      environs.setRecoverFromErrors(true);
      environs.setIdeMode(true);
      try {
        new Parser(environs, new ErrorCollector()).parse(text, null, 1).visit(node -> {
          if (node instanceof FunctionCall call) {
            add(ranges, call, CALL);
            add(ranges, call.getTarget(), EXPRESSION);
            for (AstNode argument : call.getArguments()) add(ranges, argument, argument instanceof StringLiteral ? LITERAL : EXPRESSION);
          }
          return true;
        });
      }
      catch (RhinoException e) {
        ranges.clear();
      }
      return ranges;
    }

    private static void add(List<Range> ranges, AstNode node, IElementType type) {
      if (node.getLength() > 0) ranges.add(new Range(node.getAbsolutePosition(), node.getAbsolutePosition() + node.getLength(), type));
    }
  }

  private static final class JsFile extends PsiFileBase implements JSFile {
    JsFile(@NotNull FileViewProvider viewProvider) {
      super(viewProvider, JavascriptLanguage.INSTANCE);
    }

    @Override
    public @NotNull FileType getFileType() {
      return JavaScriptFileType.INSTANCE;
    }
  }

  private static class JsExpression extends ASTWrapperPsiElement implements JSExpression {
    JsExpression(@NotNull ASTNode node) {
      super(node);
    }
  }

  private static final class JsCallExpression extends JsExpression implements JSCallExpression {
    JsCallExpression(@NotNull ASTNode node) {
      super(node);
    }

    private List<JSExpression> parts() {
      List<JSExpression> parts = new ArrayList<>();
      for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof JSExpression expression) parts.add(expression);
      }
      return parts;
    }

    @Override
    public @Nullable JSExpression getMethodExpression() {
      List<JSExpression> parts = parts();
      return parts.isEmpty() ? null : parts.get(0);
    }

    @Override
    public @NotNull JSExpression @NotNull [] getArguments() {
      List<JSExpression> parts = parts();
      return parts.isEmpty() ? new JSExpression[0] : parts.subList(1, parts.size()).toArray(new JSExpression[0]);
    }
  }

  private static final class JsLiteralExpression extends JsExpression implements JSLiteralExpression {
    JsLiteralExpression(@NotNull ASTNode node) {
      super(node);
    }

    @Override
    public @Nullable String getStringValue() {
      String text = getText();
      // Each backslash escape loses only its backslash here, so \n becomes n, while the platform's
      // literal decodes escapes such as \n into a newline.
      return text.length() < 2 ? null : text.substring(1, text.length() - 1).replaceAll("\\\\(.)", "$1");
    }
  }
}
