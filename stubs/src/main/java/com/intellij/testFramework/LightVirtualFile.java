// Stand-in for the host IDE API: an in-memory text file with a name, a file type or language, and content.
package com.intellij.testFramework;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps content as text, encoded with the file's charset on each byte read.
 */
public class LightVirtualFile extends LightVirtualFileBase {
  private CharSequence myContent;
  private Language myLanguage;

  public LightVirtualFile() {
    this("");
  }

  public LightVirtualFile(@NotNull String name) {
    this(name, "");
  }

  public LightVirtualFile(@NotNull String name, @NotNull CharSequence content) {
    this(name, (FileType)null, content);
  }

  public LightVirtualFile(@NotNull String name, @Nullable FileType fileType, @NotNull CharSequence text) {
    this(name, fileType, text, System.nanoTime());
  }

  public LightVirtualFile(@NotNull String name, @Nullable FileType fileType, @NotNull CharSequence text, long modificationStamp) {
    super(name, fileType, modificationStamp);
    myContent = text;
  }

  public LightVirtualFile(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    this(name, FileTypeManager.getInstance().findFileTypeByLanguage(language), text);
    myLanguage = language;
  }

  public @Nullable Language getLanguage() {
    return myLanguage;
  }

  public void setLanguage(@NotNull Language language) {
    myLanguage = language;
  }

  public @NotNull CharSequence getContent() {
    return myContent;
  }

  public void setContent(Object requestor, @NotNull CharSequence content, boolean fireEvent) {
    myContent = content;
    setModificationStamp(System.nanoTime());
  }

  @Override
  public byte @NotNull [] contentsToByteArray() {
    return myContent.toString().getBytes(getCharset());
  }

  @Override
  public @NotNull InputStream getInputStream() {
    return new ByteArrayInputStream(contentsToByteArray());
  }

  /**
   * Closing stores the text but ignores both stamp arguments, stamping with System.nanoTime(),
   * unlike the IDE, whose file takes the passed modification stamp.
   */
  @Override
  public @NotNull OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) {
    return new ByteArrayOutputStream() {
      @Override
      public void close() {
        setContent(requestor, toString(getCharset()), false);
      }
    };
  }

  @Override
  public String toString() {
    return "LightVirtualFile: " + getPresentableUrl();
  }
}
