// Stand-in for the host IDE API: collects the highlights of one pass over a file.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class HighlightInfoHolder {
  private final PsiFile myFile;
  private final List<HighlightInfo> myInfos = new ArrayList<>();

  public HighlightInfoHolder(@NotNull PsiFile file) {
    myFile = file;
  }

  public @NotNull PsiFile getContextFile() {
    return myFile;
  }

  public boolean add(@Nullable HighlightInfo info) {
    return info != null && myInfos.add(info);
  }

  public @NotNull List<HighlightInfo> getInfos() {
    return myInfos;
  }
}
