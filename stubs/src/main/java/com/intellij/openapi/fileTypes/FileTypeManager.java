// Stand-in for the host IDE API: the file type registry. The descriptor loader calls registerFileType for each
// <fileType .../> with its extensions; plain text (.txt) is there from the start.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileTypeManager extends FileTypeRegistry {
  private static final FileTypeManager ourInstance = new FileTypeManager();

  private final List<FileType> myTypes = new CopyOnWriteArrayList<>();
  private final Map<String, FileType> myByExtension = new ConcurrentHashMap<>();

  protected FileTypeManager() {
    registerFileType(PlainTextFileType.INSTANCE, "txt");
  }

  public static @NotNull FileTypeManager getInstance() {
    return ourInstance;
  }

  public void registerFileType(@NotNull FileType type, String @NotNull ... extensions) {
    if (!myTypes.contains(type)) myTypes.add(type);
    for (String extension : extensions) {
      if (!extension.isEmpty()) myByExtension.put(extension.toLowerCase(Locale.ROOT), type);
    }
  }

  @Override
  public @NotNull FileType getFileTypeByFileName(@NotNull String fileName) {
    // the longest matching extension wins: "a.env.json" tries "env.json", then "json"
    for (int dot = fileName.indexOf('.'); dot >= 0; dot = fileName.indexOf('.', dot + 1)) {
      FileType type = myByExtension.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
      if (type != null) return type;
    }
    return UnknownFileType.INSTANCE;
  }

  @Override
  public @NotNull FileType getFileTypeByExtension(@NotNull String extension) {
    FileType type = myByExtension.get(extension.toLowerCase(Locale.ROOT));
    return type != null ? type : UnknownFileType.INSTANCE;
  }

  @Override
  public @Nullable FileType findFileTypeByName(@NotNull String name) {
    for (FileType type : myTypes) if (type.getName().equals(name)) return type;
    return null;
  }

  /** The registered file type of the language, or null. */
  public @Nullable LanguageFileType findFileTypeByLanguage(@NotNull Language language) {
    for (FileType type : myTypes) {
      if (type instanceof LanguageFileType languageType && languageType.getLanguage() == language) return languageType;
    }
    return null;
  }

  @Override
  public FileType @NotNull [] getRegisteredFileTypes() {
    return myTypes.toArray(FileType.EMPTY_ARRAY);
  }
}
