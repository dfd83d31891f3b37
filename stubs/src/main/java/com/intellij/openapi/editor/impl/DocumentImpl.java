// Stand-in for the host IDE API: a document over a string; line separators are "\n" only.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class DocumentImpl extends UserDataHolderBase implements Document {
  private static final AtomicLong ourStamps = new AtomicLong();

  private String myText;
  private int[] myLineStarts;
  private long myModificationStamp = ourStamps.incrementAndGet();
  private boolean myReadOnly;
  private final List<DocumentListener> myListeners = new CopyOnWriteArrayList<>();

  public DocumentImpl(@NotNull CharSequence text) {
    myText = text.toString();
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  @Override
  public @NotNull CharSequence getCharsSequence() {
    return myText;
  }

  @Override
  public @NotNull CharSequence getImmutableCharSequence() {
    return myText;
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }

  private int[] lineStarts() {
    if (myLineStarts == null) {
      int count = 1;
      for (int i = 0; i < myText.length(); i++) if (myText.charAt(i) == '\n') count++;
      int[] starts = new int[count];
      int line = 1;
      for (int i = 0; i < myText.length(); i++) if (myText.charAt(i) == '\n') starts[line++] = i + 1;
      myLineStarts = starts;
    }
    return myLineStarts;
  }

  @Override
  public int getLineCount() {
    return lineStarts().length;
  }

  @Override
  public int getLineNumber(int offset) {
    int[] starts = lineStarts();
    int low = 0;
    int high = starts.length - 1;
    while (low < high) {
      int mid = (low + high + 1) >>> 1;
      if (starts[mid] <= offset) low = mid; else high = mid - 1;
    }
    return low;
  }

  @Override
  public int getLineStartOffset(int line) {
    return lineStarts()[line];
  }

  @Override
  public int getLineEndOffset(int line) {
    int[] starts = lineStarts();
    return line + 1 < starts.length ? starts[line + 1] - 1 : myText.length();
  }

  @Override
  public void insertString(int offset, @NotNull CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  /**
   * No write-action check is made here, unlike the IDE's DocumentImpl, which asserts write access
   * before a change; listeners are still told before and after.
   */
  @Override
  public void replaceString(int startOffset, int endOffset, @NotNull CharSequence s) {
    if (startOffset < 0 || endOffset > myText.length() || startOffset > endOffset) {
      throw new IndexOutOfBoundsException("Range (" + startOffset + "," + endOffset + ") in a text of " + myText.length());
    }
    if (myReadOnly) throw new IllegalStateException("The document is read-only");
    DocumentEvent event = new DocumentEvent(this, startOffset, myText.substring(startOffset, endOffset), s.toString());
    for (DocumentListener listener : myListeners) listener.beforeDocumentChange(event);
    myText = myText.substring(0, startOffset) + s + myText.substring(endOffset);
    myLineStarts = null;
    myModificationStamp = ourStamps.incrementAndGet();
    for (DocumentListener listener : myListeners) listener.documentChanged(event);
  }

  @Override
  public void setText(@NotNull CharSequence text) {
    replaceString(0, myText.length(), text);
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  @Override
  public boolean isWritable() {
    return !myReadOnly;
  }

  @Override
  public void setReadOnly(boolean readOnly) {
    myReadOnly = readOnly;
  }

  @Override
  public void addDocumentListener(@NotNull DocumentListener listener) {
    myListeners.add(listener);
  }

  @Override
  public void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable) {
    // The parent disposable is ignored, so the listener stays until removed, unlike the IDE, which
    // drops it when that disposable is disposed.
    myListeners.add(listener);
  }

  @Override
  public void removeDocumentListener(@NotNull DocumentListener listener) {
    myListeners.remove(listener);
  }

  @Override
  public String toString() {
    return "DocumentImpl[" + myText.length() + " chars]";
  }
}
