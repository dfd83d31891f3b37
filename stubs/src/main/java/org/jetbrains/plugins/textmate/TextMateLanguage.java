// Stand-in for the host IDE API: the language of text highlighted by TextMate grammars (chosen by file extension).
package org.jetbrains.plugins.textmate;

import com.intellij.lang.Language;

public final class TextMateLanguage extends Language {
  public static final TextMateLanguage LANGUAGE = new TextMateLanguage();

  private TextMateLanguage() {
    super("textmate");
  }
}
