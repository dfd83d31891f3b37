// Stand-in for the host IDE API: the JSON language (a host language, not the plug-in's). First use registers
// its parser definition and file type (see JsonFileType).
package com.intellij.json;

import com.intellij.lang.Language;

public class JsonLanguage extends Language {
  public static final JsonLanguage INSTANCE = new JsonLanguage();

  static {
    JsonFileType.ensureRegistered();
  }

  protected JsonLanguage() {
    super("JSON", "application/json");
  }
}
