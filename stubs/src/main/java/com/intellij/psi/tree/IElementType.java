// Stand-in for the host IDE API: the type of a token or of a tree node, with a debug name and a language.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

import java.util.concurrent.atomic.AtomicInteger;

public class IElementType {
  private static final AtomicInteger ourCounter = new AtomicInteger();

  private final String myDebugName;
  private final Language myLanguage;
  private final short myIndex;

  public IElementType(@NotNull String debugName, Language language) {
    myDebugName = debugName;
    myLanguage = language == null ? Language.ANY : language;
    myIndex = (short)ourCounter.incrementAndGet();
  }

  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  public @NotNull String getDebugName() {
    return myDebugName;
  }

  public final short getIndex() {
    return myIndex;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
