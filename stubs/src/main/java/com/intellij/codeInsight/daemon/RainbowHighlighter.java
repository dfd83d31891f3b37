// Stand-in for the host IDE API: hands out rainbow highlights, one attribute key per colour index.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class RainbowHighlighter {
  public static final int RAINBOW_COLORS_COUNT = 5;

  public int getColorsCount() {
    return RAINBOW_COLORS_COUNT;
  }

  /** A highlight with the key `RAINBOW_<index>`, which falls back to [colorKey]. */
  public @NotNull HighlightInfo getInfo(int colorIndex, int start, int end, @Nullable TextAttributesKey colorKey) {
    TextAttributesKey key = TextAttributesKey.createTextAttributesKey("RAINBOW_" + colorIndex + "(" + colorKey + ")", colorKey);
    return new HighlightInfo(start, end, HighlightSeverity.INFORMATION, null, key, List.of());
  }
}
