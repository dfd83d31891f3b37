// Stand-in for the host IDE API: the document of each text file. The document is kept in the file's user data
// (loaded once: UTF-8, line separators turned into "\n"); saving writes it back with the file's separators.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class FileDocumentManager {
  private static final FileDocumentManager ourInstance = new FileDocumentManager();
  private static final Key<Document> DOCUMENT_KEY = Key.create("FileDocumentManager.document");
  private static final Key<VirtualFile> FILE_KEY = Key.create("FileDocumentManager.file");
  private static final Key<String> SEPARATOR_KEY = Key.create("FileDocumentManager.lineSeparator");
  private static final Key<Long> SAVED_STAMP_KEY = Key.create("FileDocumentManager.savedStamp");
  private static final Key<String> DISK_STAMP_KEY = Key.create("FileDocumentManager.diskStamp");

  private final Set<Document> myDocuments = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

  public static @NotNull FileDocumentManager getInstance() {
    return ourInstance;
  }

  /**
   * The document of a text file, made on first request and made anew when the file changed on disk
   * while its document had no unsaved changes; null for binary files and directories.
   */
  public synchronized @Nullable Document getDocument(@NotNull VirtualFile file) {
    Document document = file.getUserData(DOCUMENT_KEY);
    if (document != null && (file instanceof LightVirtualFile || isDocumentUnsaved(document) ||
                             diskStamp(file).equals(document.getUserData(DISK_STAMP_KEY)))) {
      return document;
    }
    FileType type = file.getFileType();
    if (file.isDirectory() || type.isBinary() && type != UnknownFileType.INSTANCE) return null;
    String text;
    if (file instanceof LightVirtualFile light) {
      text = light.getContent().toString();
    }
    else {
      try {
        text = new String(file.contentsToByteArray(), file.getCharset());
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    if (text.startsWith("\uFEFF")) text = text.substring(1);
    String separator = text.contains("\r\n") ? "\r\n" : text.contains("\r") ? "\r" : "\n";
    document = new DocumentImpl(text.replace("\r\n", "\n").replace('\r', '\n'));
    document.setReadOnly(!file.isWritable());
    document.putUserData(FILE_KEY, file);
    document.putUserData(SEPARATOR_KEY, separator);
    document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
    document.putUserData(DISK_STAMP_KEY, diskStamp(file));
    file.putUserData(DOCUMENT_KEY, document);
    myDocuments.add(document);
    return document;
  }

  public @Nullable Document getCachedDocument(@NotNull VirtualFile file) {
    return file.getUserData(DOCUMENT_KEY);
  }

  public @Nullable VirtualFile getFile(@NotNull Document document) {
    return document.getUserData(FILE_KEY);
  }

  public boolean isDocumentUnsaved(@NotNull Document document) {
    Long saved = document.getUserData(SAVED_STAMP_KEY);
    return saved == null || saved != document.getModificationStamp();
  }

  public Document @NotNull [] getUnsavedDocuments() {
    List<Document> result = new ArrayList<>();
    synchronized (myDocuments) {
      for (Document document : myDocuments) if (getFile(document) != null && isDocumentUnsaved(document)) result.add(document);
    }
    return result.toArray(new Document[0]);
  }

  /** Writes the document's text to its file if it changed since it was loaded or saved. */
  public void saveDocument(@NotNull Document document) {
    VirtualFile file = getFile(document);
    if (file == null || !isDocumentUnsaved(document)) return;
    String text = document.getText();
    try {
      if (file instanceof LightVirtualFile light) {
        light.setContent(this, text, false);
      }
      else {
        String separator = getLineSeparator(file, null);
        file.setBinaryContent(("\n".equals(separator) ? text : text.replace("\n", separator)).getBytes(file.getCharset()));
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    document.putUserData(SAVED_STAMP_KEY, document.getModificationStamp());
    document.putUserData(DISK_STAMP_KEY, diskStamp(file));
  }

  /** When and how large the file was on disk, to see changes made outside. */
  private static @NotNull String diskStamp(@NotNull VirtualFile file) {
    return file.getTimeStamp() + ":" + file.getLength();
  }

  public void saveAllDocuments() {
    for (Document document : getUnsavedDocuments()) saveDocument(document);
  }

  /** The line separator the file was loaded with ("\n" for new or in-memory files). */
  public @NotNull String getLineSeparator(@Nullable VirtualFile file, @Nullable Project project) {
    Document document = file == null ? null : getCachedDocument(file);
    String separator = document == null ? null : document.getUserData(SEPARATOR_KEY);
    return separator == null ? "\n" : separator;
  }
}
