// Stand-in for the host IDE API: the editable text of a file, with line arithmetic and change listeners.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import org.jetbrains.annotations.NotNull;

public interface Document extends UserDataHolder {
  @NotNull String getText();

  default @NotNull String getText(@NotNull TextRange range) {
    return range.substring(getText());
  }

  @NotNull CharSequence getCharsSequence();

  /** A snapshot of the text that later edits do not change. */
  @NotNull CharSequence getImmutableCharSequence();

  int getTextLength();

  int getLineCount();

  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  void insertString(int offset, @NotNull CharSequence s);

  void deleteString(int startOffset, int endOffset);

  void replaceString(int startOffset, int endOffset, @NotNull CharSequence s);

  void setText(@NotNull CharSequence text);

  /** Replaces the whole text, as one change with the given stamp. */
  default void replaceText(@NotNull CharSequence chars, long newModificationStamp) {
    setText(chars);
  }

  long getModificationStamp();

  boolean isWritable();

  void setReadOnly(boolean readOnly);

  void addDocumentListener(@NotNull DocumentListener listener);

  void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable);

  void removeDocumentListener(@NotNull DocumentListener listener);
}
