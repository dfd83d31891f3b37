// Stand-in for the host IDE API: the JavaScript language of the host's JavaScript plug-in (a host language, not the
// plug-in's). First use registers its parser definition and file type (see JavaScriptFileType).
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

public class JavascriptLanguage extends Language {
  public static final JavascriptLanguage INSTANCE = new JavascriptLanguage();

  static {
    JavaScriptFileType.ensureRegistered();
  }

  protected JavascriptLanguage() {
    super("JavaScript");
  }
}
