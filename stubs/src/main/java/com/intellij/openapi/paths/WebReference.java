// Stand-in for the host IDE API: a reference from a URL written in text (in the stand-in: plain text, see
// PsiPlainTextImpl) to the web: its URL, and whether an HTTP request can be sent to it.
package com.intellij.openapi.paths;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.impl.source.tree.PsiPlainTextImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebReference extends PsiReferenceBase<PsiElement> {
  private static final Pattern URL = Pattern.compile("[a-zA-Z][\\w+.-]*://[^\\s\"'<>]+");

  private final String myUrl;

  public WebReference(@NotNull PsiElement element, @NotNull TextRange range, @NotNull String url) {
    super(element, range, true);
    myUrl = url;
  }

  public @NotNull String getUrl() {
    return myUrl;
  }

  public boolean isHttpRequestTarget() {
    return myUrl.startsWith("http://") || myUrl.startsWith("https://");
  }

  @Override
  public @Nullable PsiElement resolve() {
    return null;
  }

  /** Whether URLs in [element]'s text get web references: plain text. */
  public static boolean isWebReferenceWorthy(@NotNull PsiElement element) {
    return element instanceof PsiPlainTextImpl;
  }

  /** The web references of the URLs in [element]'s text, in order. */
  public static PsiReference @NotNull [] findIn(@NotNull PsiElement element) {
    Matcher matcher = URL.matcher(element.getText());
    java.util.List<PsiReference> references = new java.util.ArrayList<>();
    while (matcher.find()) references.add(new WebReference(element, new TextRange(matcher.start(), matcher.end()), matcher.group()));
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }
}
