package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.openapi.vfs.VirtualFile;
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
