/*
 * A completion insert handler for the last URL segment of a request in an HTTP request file. When
 * nothing follows the completed segment and the chosen endpoint declares exactly one content type,
 * it adds a Content-Type header for that type. For JSON it also adds an empty body. The header
 * goes after the request's last header, or after the completed text if the request has no headers,
 * and nothing is added when the request already has a Content-Type header.
 */
package com.intellij.httpClient.http.request.microservices;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.httpClient.http.request.HttpRequestFileType;
import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.microservices.url.UrlTargetInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LastUrlSegmentInsertHandler implements InsertHandler<LookupElement> {
  private final UrlTargetInfo myVariant;
  private final boolean myHasSomethingNext;

  public LastUrlSegmentInsertHandler(UrlTargetInfo variant, boolean hasSomethingNext) {
    myVariant = variant;
    myHasSomethingNext = hasSomethingNext;
  }

  @Override
  public void handleInsert(@NotNull InsertionContext insertionContext, @NotNull LookupElement item) {
    // For example, a final segment whose endpoint lists only "application/json" inserts
    // "\nContent-Type: application/json\n\n{}".
    if (!myHasSomethingNext && myVariant.getContentTypes().size() == 1) {
      // The null check also stops insertion when the only content type in the collection is null.
      String singleContentType = ContainerUtil.getFirstItem(myVariant.getContentTypes());
      if (singleContentType == null
          || insertionContext.getFile().getFileType() != HttpRequestFileType.INSTANCE
          || alreadyHasContentTypeHeader(insertionContext)) {
        return;
      }

      StringBuilder builder = new StringBuilder();
      builder.append("\n").append("Content-Type").append(": ").append(singleContentType);
      if ("application/json".equals(singleContentType)) {
        builder.append("\n\n{}");
      }
      // The offset is looked up from the file at the moment of insertion, so it places the header
      // relative to the headers the request has then.
      insertionContext.getDocument().insertString(findOffsetToInsertHeader(insertionContext), builder.toString());
    }
  }

  private static boolean alreadyHasContentTypeHeader(@NotNull InsertionContext insertionContext) {
    HttpRequest containingRequest = getContainingRequest(insertionContext);
    return containingRequest != null && containingRequest.getHeaderField("Content-Type") != null;
  }

  /**
   * Placing the header after the end of the last header keeps it grouped with the other headers
   * instead of splitting them.
   */
  private static int findOffsetToInsertHeader(@NotNull InsertionContext insertionContext) {
    HttpRequest containingRequest = getContainingRequest(insertionContext);
    if (containingRequest == null || containingRequest.getHeaderFieldList().isEmpty()) {
      return insertionContext.getTailOffset();
    }

    HttpHeaderField lastHeader = ContainerUtil.getLastItem(containingRequest.getHeaderFieldList());
    return lastHeader.getTextOffset() + lastHeader.getTextLength();
  }

  private static @Nullable HttpRequest getContainingRequest(@NotNull InsertionContext insertionContext) {
    // The request is found from the element at the tail offset, which is just past the completed
    // text; if no element or request is found there, callers fall back to no header check and to
    // insertion at the tail.
    PsiElement elementAtCaret = insertionContext.getFile().findElementAt(insertionContext.getTailOffset());
    return PsiTreeUtil.getParentOfType(elementAtCaret, HttpRequest.class);
  }
}
