// Stand-in for the host IDE API: the file type of a language's text files.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;

public abstract class LanguageFileType implements FileType {
  private final Language myLanguage;

  protected LanguageFileType(@NotNull Language language) {
    myLanguage = language;
  }

  public final @NotNull Language getLanguage() {
    return myLanguage;
  }

  @Override
  public final boolean isBinary() {
    return false;
  }

  @Override
  public @NotNull String getDisplayName() {
    return myLanguage.getDisplayName();
  }

  /** The extensions of files of this type; the default extension unless overridden. */
  public String @NotNull [] getExtensions() {
    return new String[]{getDefaultExtension()};
  }

  @Override
  public String toString() {
    return getName();
  }
}
