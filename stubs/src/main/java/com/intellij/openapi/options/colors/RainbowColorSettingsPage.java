// Stand-in for the host IDE API: a colour settings page of a language whose styles may be coloured as a rainbow.
package com.intellij.openapi.options.colors;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.Nullable;

public interface RainbowColorSettingsPage extends ColorSettingsPage {
  boolean isRainbowType(TextAttributesKey type);

  @Nullable Language getLanguage();
}
