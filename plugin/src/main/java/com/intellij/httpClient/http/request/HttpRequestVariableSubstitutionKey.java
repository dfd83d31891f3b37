package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Where a variable is written: the file (its path, or its name when it has none) and the offset of
 * the variable in it. A dynamic variable keeps one value per key for as long as its persistent
 * substitutor lives.
 */
public final class HttpRequestVariableSubstitutionKey {
  private final @NotNull String myLocation;
  private final int myOffset;

  private HttpRequestVariableSubstitutionKey(@NotNull String location, int offset) {
    myLocation = location;
    myOffset = offset;
  }

  public static @NotNull HttpRequestVariableSubstitutionKey fromPsiElement(@NotNull HttpVariableBase variable) {
    PsiFile file = variable.getContainingFile();
    String location = "";
    if (file != null) {
      VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
      location = virtualFile != null ? virtualFile.getPath() : file.getName();
    }
    return new HttpRequestVariableSubstitutionKey(location, variable.getTextRange().getStartOffset());
  }

  /**
   * Keys for variables inside the text of an element: offsets are counted from the element's start,
   * so a variable gets the same key as when it is read from its own PSI element.
   */
  public static @NotNull KeyFactory insideElementKeyFactory(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    String location = "";
    if (file != null) {
      VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
      location = virtualFile != null ? virtualFile.getPath() : file.getName();
    }
    return new KeyFactory(location, element.getTextRange().getStartOffset());
  }

  /** Keys for variables inside a file that a request sends ({@code < path}), named by its URL. */
  public static @NotNull KeyFactory insideExternalFileKeyFactory(@NotNull String url) {
    return new KeyFactory(url, 0);
  }

  /** Makes the keys of one text: the text's location and where the text starts in it. */
  public static final class KeyFactory {
    private final @NotNull String myLocation;
    private final int myBaseOffset;

    private KeyFactory(@NotNull String location, int baseOffset) {
      myLocation = location;
      myBaseOffset = baseOffset;
    }

    /** The key of a variable at this offset in the text. */
    public @NotNull HttpRequestVariableSubstitutionKey withOffset(int offset) {
      return new HttpRequestVariableSubstitutionKey(myLocation, myBaseOffset + offset);
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HttpRequestVariableSubstitutionKey key && myOffset == key.myOffset && myLocation.equals(key.myLocation);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myLocation, myOffset);
  }

  @Override
  public String toString() {
    return myLocation + ":" + myOffset;
  }
}
