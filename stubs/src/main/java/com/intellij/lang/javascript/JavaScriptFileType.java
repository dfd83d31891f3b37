// Stand-in for the host IDE API: the JavaScript file type (.js). Loading this class registers the JavaScript parser
// definition and the file type, as the host's JavaScript plug-in would; JavascriptLanguage and host.Host touch it.
package com.intellij.lang.javascript;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class JavaScriptFileType extends LanguageFileType {
  public static final JavaScriptFileType INSTANCE = new JavaScriptFileType();

  static {
    LanguageParserDefinitions.INSTANCE.register(JavascriptLanguage.INSTANCE.getID(), new JavascriptParserDefinition());
    FileTypeManager.getInstance().registerFileType(INSTANCE, "js");
  }

  protected JavaScriptFileType() {
    super(JavascriptLanguage.INSTANCE);
  }

  /** Does nothing; calling it loads this class and so registers JavaScript. */
  static void ensureRegistered() {
  }

  @Override
  public @NotNull String getName() {
    return "JavaScript";
  }

  @Override
  public @NotNull String getDescription() {
    return "JavaScript";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "js";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
