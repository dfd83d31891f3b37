/*
 * Static helpers for the HTTP request PSI tree and for raw message-body text. The file-level
 * helpers collect the execution blocks directly under a file and derive request blocks, the first
 * request and text ranges that reach up to the next separator or execution block. The sibling
 * walkers match nodes by AST element type or skip whitespace. The body helpers find "{{...}}"
 * variable ranges, trim each one to its expression and, for dynamic variables, narrow it to the
 * name that comes before the argument list.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.lexer.HttpRequestLexerDistributionDetailsService;
import com.intellij.httpClient.http.request.psi.HttpExecutionBlock;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestPsiUtils {
  private HttpRequestPsiUtils() { }

  public static HttpRequestBlock @NotNull [] getRequestBlocks(@NotNull PsiFile file) {
    // Execution blocks without a request block are dropped, and file order is kept; EMPTY only
    // gives toArray the element type.
    return ContainerUtil.map(getExecutionBlocks(file), HttpExecutionBlock::getRequestBlock)
      .stream()
      .filter(Objects::nonNull)
      .toList()
      .toArray(EMPTY);
  }

  /**
   * Has zero length, so toArray always allocates a new array of the right size, and sharing this
   * one instance is harmless.
   */
  private static final HttpRequestBlock[] EMPTY = new HttpRequestBlock[0];

  public static @NotNull HttpExecutionBlock @NotNull [] getExecutionBlocks(@NotNull PsiFile file) {
    // getChildrenOfType looks only at direct children and returns null when none match, so an
    // empty array is substituted for callers that index or iterate.
    HttpExecutionBlock[] blocks = PsiTreeUtil.getChildrenOfType(file, HttpExecutionBlock.class);
    return blocks != null ? blocks : new HttpExecutionBlock[0];
  }

  public static @Nullable HttpRequest getFirstRequest(@NotNull PsiFile file) {
    HttpExecutionBlock executionBlock = getFirstExecution(file);
    // Only the first execution block is tried; if it has no request block, the result is null even
    // when a later block has one.
    HttpRequestBlock block = executionBlock != null ? executionBlock.getRequestBlock() : null;
    if (block == null) {
      return null;
    }
    return block.getRequest();
  }

  public static @Nullable HttpExecutionBlock getFirstExecution(@NotNull PsiFile file) {
    HttpExecutionBlock[] executionBlocks = getExecutionBlocks(file);
    return executionBlocks.length == 0 ? null : executionBlocks[0];
  }

  public static @NotNull TextRange getRequestsRange(@NotNull HttpRequestBlock first, @NotNull HttpRequestBlock last) {
    // For example, if first starts at 10, last ends at 80 and the next separator starts at 85, the
    // range is [10, 85), which includes whatever lies between the last block and the separator.
    int separatorStartOffset = getNextSeparatorStartOffset(last);
    int endOffset = separatorStartOffset != -1 ? separatorStartOffset : last.getTextRange().getEndOffset();
    return new TextRange(first.getTextRange().getStartOffset(), endOffset);
  }

  public static int getNextSeparatorStartOffset(@NotNull HttpRequestBlock block) {
    // Expects the request block to sit inside its execution block, so the search runs over the
    // siblings of that parent.
    PsiElement executionBlock = block.getParent();
    PsiElement separator = getNextSiblingByType(executionBlock, HttpRequestElementTypes.REQUEST_SEPARATOR, true);
    // With no separator after the block, the next execution block's start is used instead; -1
    // means neither exists, as for the last block in a file.
    if (separator == null) {
      separator = getNextSiblingByType(executionBlock, HttpRequestElementTypes.EXECUTION_BLOCK, true);
    }
    return separator != null ? separator.getTextRange().getStartOffset() : -1;
  }

  public static @Nullable PsiElement getPrevSiblingByType(@Nullable PsiElement sibling,
                                                          @NotNull IElementType type,
                                                          boolean withoutCurrent) {
    // When withoutCurrent is true the walk starts at the neighbour, so the given element can never
    // match; when false, it may return itself.
    if (sibling != null && withoutCurrent) sibling = sibling.getPrevSibling();
    while (sibling != null && !isOfType(sibling, type)) sibling = sibling.getPrevSibling();
    return sibling;
  }

  public static @Nullable PsiElement getNextSiblingByType(@Nullable PsiElement sibling,
                                                          @NotNull IElementType type,
                                                          boolean withoutCurrent) {
    if (sibling != null && withoutCurrent) sibling = sibling.getNextSibling();
    while (sibling != null && !isOfType(sibling, type)) sibling = sibling.getNextSibling();
    return sibling;
  }

  public static @Nullable PsiElement getProtocol(@NotNull HttpRequest request) {
    PsiElement child = request.getFirstChild();
    while (child != null) {
      // Only direct children are scanned, and the first PROTOCOL child wins.
      if (PsiUtilCore.getElementType(child) == HttpRequestElementTypes.PROTOCOL) return child;
      child = child.getNextSibling();
    }
    return null;
  }

  public static boolean isOfType(@NotNull PsiElement element, @NotNull IElementType type) {
    ASTNode node = element.getNode();
    // Elements without an AST node count as non-matching instead of failing.
    return node != null && node.getElementType() == type;
  }

  public static boolean isOfTypes(@NotNull PsiElement element, @NotNull TokenSet types) {
    ASTNode node = element.getNode();
    return node != null && types.contains(node.getElementType());
  }

  public static @Nullable PsiElement getNextSiblingIgnoreWhitespace(@Nullable PsiElement element, boolean withoutCurrent) {
    // With withoutCurrent false the element itself is returned when it is not whitespace; any run
    // of whitespace siblings is skipped.
    PsiElement next = withoutCurrent ? (element != null ? element.getNextSibling() : null) : element;
    while (next instanceof PsiWhiteSpace) next = next.getNextSibling();
    return next;
  }

  public static @Nullable PsiElement getPrevSiblingIgnoreWhitespace(@Nullable PsiElement element) {
    PsiElement previous = element != null ? element.getPrevSibling() : null;
    // Unlike the next-sibling variant, this skips at most one whitespace element.
    return previous instanceof PsiWhiteSpace ? previous.getPrevSibling() : previous;
  }

  public static @Nullable HttpDocComment findDocComment(@NotNull HttpRequest request) {
    PsiElement parent = request.getParent();
    if (!(parent instanceof HttpRequestBlock)) return null;
    // A doc comment placed inside the request block, before the request, takes priority.
    HttpDocComment comment = PsiTreeUtil.getPrevSiblingOfType(request, HttpDocComment.class);
    if (comment != null) return comment;
    PsiElement file = PsiTreeUtil.getParentOfType(parent, PsiFile.class);
    PsiElement execution = parent.getParent();
    // The fallback applies only to the first request found in the file, whose comment may sit
    // before the whole execution block.
    if (!(execution instanceof HttpExecutionBlock) || file == null || request != PsiTreeUtil.findChildOfType(file, HttpRequest.class)) return null;
    return PsiTreeUtil.getPrevSiblingOfType(execution, HttpDocComment.class);
  }

  public static @NotNull List<TextRange> collectVariablesRangesInMessageBody(@NotNull String body) {
    List<TextRange> ranges = new SmartList<>();
    int startIndex = 0;
    while (startIndex < body.length()) {
      int varStartIndex = body.indexOf("{{", startIndex);
      // The close search starts at the opening index; a -1 start is caught by the check below.
      int varEndIndex = body.indexOf("}}", varStartIndex);
      if (varStartIndex < 0 || varEndIndex < 0) break;
      TextRange varRange = TextRange.create(varStartIndex, varEndIndex + 2);
      // For "a{{x}}b{{ }}", [1, 6) is added, the blank "{{ }}" at [7, 12) is skipped, and then
      // startIndex reaches 12, the length, so the loop ends.
      if (!varRange.isEmpty() && !StringUtil.isEmptyOrSpaces(body.substring(varStartIndex + 2, varEndIndex))) {
        ranges.add(varRange);
      }
      // Resuming after the closing braces means a "}}" is never reused by the next match.
      startIndex = varEndIndex + 2;
    }
    return ranges;
  }

  public static @NotNull String getVariableName(@NotNull String messageBody, @NotNull TextRange variableRange) {
    return getVariableNameRange(messageBody, variableRange).substring(messageBody);
  }

  public static @NotNull TextRange getVariableNameRange(@NotNull String messageBody, @NotNull TextRange variableRange) {
    // Trims the braces and surrounding whitespace first; only dynamic variables are cut further.
    TextRange variableExpressionRange = getVariableExpressionRange(messageBody, variableRange);
    String variableName = variableExpressionRange.substring(messageBody);
    if (HttpRequestPsiUtilsKt.isDynamicVariable(variableName)) {
      // The cut starts at the expression start, so this range keeps any leading dynamic sign,
      // unlike getDynamicVariableNameRange, which starts after it.
      int endOffset = getDynamicVariableNameEndIndex(messageBody, variableRange, variableExpressionRange.getStartOffset());
      return TextRange.create(variableExpressionRange.getStartOffset(), endOffset);
    }
    return variableExpressionRange;
  }

  public static TextRange getVariableExpressionRange(@NotNull String messageBody, @NotNull TextRange variableRange) {
    // variableRange must include both brace pairs; the ±2 removes them. For "{{  host }}" at
    // offset 0, start skips from 2 to 4, end moves back from 9 to 8, giving "host".
    int startIndex = StringUtil.skipWhitespaceForward(messageBody, variableRange.getStartOffset() + 2);
    int endIndex = StringUtil.skipWhitespaceBackward(messageBody, variableRange.getEndOffset() - 2);
    return TextRange.create(startIndex, endIndex);
  }

  public static @Nullable TextRange getDynamicVariableNameRange(@NotNull String messageBody, @NotNull TextRange variableRange) {
    String variableName = getVariableName(messageBody, variableRange);
    if (!HttpRequestPsiUtilsKt.isDynamicVariable(variableName)) return null;

    // The first dynamic sign at or after the opening braces marks where the name begins.
    int dollarIndex = messageBody.indexOf(HttpRequestElementTypes.DYNAMIC_SIGN.toString(), variableRange.getStartOffset());
    if (dollarIndex < 0) return null;

    int variableNameStartIndex = StringUtil.skipWhitespaceForward(messageBody, dollarIndex + HttpRequestElementTypes.DYNAMIC_SIGN.toString().length());
    int variableNameEndIndex = getDynamicVariableNameEndIndex(messageBody, variableRange, variableNameStartIndex);
    // When whitespace skipping passes the end, EMPTY_RANGE is returned instead of an inverted
    // range.
    return variableNameStartIndex <= variableNameEndIndex ? TextRange.create(variableNameStartIndex, variableNameEndIndex) : TextRange.EMPTY_RANGE;
  }

  // The name ends before the last '(' that opens the argument list, if any
  private static int getDynamicVariableNameEndIndex(@NotNull String messageBody, @NotNull TextRange variableRange, int variableNameStartIndex) {
    // Starts at the last non-whitespace character before the closing braces; this stays the end
    // when no '(' is found.
    int variableNameEndIndex = StringUtil.skipWhitespaceBackward(messageBody, variableRange.getEndOffset() - 2);
    if (variableNameStartIndex < variableNameEndIndex) {
      // Searches only [start, end). For example, with start 4, end 10 and a '(' at 7, the name
      // ends at 7.
      int nameEndIndex = StringUtil.lastIndexOf(messageBody, '(', variableNameStartIndex, variableNameEndIndex);
      if (nameEndIndex != -1) {
        variableNameEndIndex = nameEndIndex;
      }
    }
    return variableNameEndIndex;
  }

  public static @NotNull Set<String> supportedMethods(@NotNull Project project) {
    // A new HashSet is built from the service's methods, so callers get a mutable set of their
    // own, with duplicates merged.
    return new HashSet<>(HttpRequestLexerDistributionDetailsService.getInstance().allSupportedMethods(project));
  }
}
