// Stand-in for the host IDE API: maps between a host's text and the injected text it carries (decoding escapes).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public abstract class LiteralTextEscaper<T extends PsiLanguageInjectionHost> {
  protected final T myHost;

  protected LiteralTextEscaper(@NotNull T host) {
    myHost = host;
  }

  /** Appends the decoded text of rangeInsideHost to outChars; false if it could not all be decoded. */
  public abstract boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars);

  /** The host offset of an offset in the decoded text of rangeInsideHost, or -1. */
  public abstract int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost);

  public @NotNull TextRange getRelevantTextRange() {
    return TextRange.from(0, myHost.getTextLength());
  }

  public abstract boolean isOneLine();

  /** An escaper for hosts whose text is the injected text as is. */
  public static <T extends PsiLanguageInjectionHost> @NotNull LiteralTextEscaper<T> createSimple(@NotNull T host) {
    return createSimple(host, true);
  }

  public static <T extends PsiLanguageInjectionHost> @NotNull LiteralTextEscaper<T> createSimple(@NotNull T host, boolean oneLine) {
    return new LiteralTextEscaper<>(host) {
      @Override
      public boolean decode(@NotNull TextRange rangeInsideHost, @NotNull StringBuilder outChars) {
        outChars.append(rangeInsideHost.subSequence(myHost.getText()));
        return true;
      }

      @Override
      public int getOffsetInHost(int offsetInDecoded, @NotNull TextRange rangeInsideHost) {
        int offset = rangeInsideHost.getStartOffset() + offsetInDecoded;
        return offset <= rangeInsideHost.getEndOffset() ? offset : -1;
      }

      @Override
      public boolean isOneLine() {
        return oneLine;
      }
    };
  }
}
