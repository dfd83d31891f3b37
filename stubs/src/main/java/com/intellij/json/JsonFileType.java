// Stand-in for the host IDE API: the JSON file type (.json). Loading this class registers the JSON parser
// definition and the file type, as the host would; JsonLanguage and host.Host touch it for that.
package com.intellij.json;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public class JsonFileType extends LanguageFileType {
  public static final JsonFileType INSTANCE = new JsonFileType();

  static {
    LanguageParserDefinitions.INSTANCE.register(JsonLanguage.INSTANCE.getID(), new JsonParserDefinition());
    FileTypeManager.getInstance().registerFileType(INSTANCE, "json");
  }

  protected JsonFileType() {
    super(JsonLanguage.INSTANCE);
  }

  /** Does nothing; calling it loads this class and so registers JSON. */
  static void ensureRegistered() {
  }

  @Override
  public @NotNull String getName() {
    return "JSON";
  }

  @Override
  public @NotNull String getDescription() {
    return "JSON";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "json";
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
