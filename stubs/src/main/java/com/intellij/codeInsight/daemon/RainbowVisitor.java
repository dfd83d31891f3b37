// Stand-in for the host IDE API: base of highlight visitors that colour names with rainbow colours.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoHolder;
import com.intellij.codeInsight.daemon.impl.HighlightVisitor;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.UserDataHolderEx;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the holder only while analyze runs action, so addInfo belongs inside that action; getInfo
 * gives each name a colour index per context element through UsedColors.
 */
public abstract class RainbowVisitor implements HighlightVisitor {
  private HighlightInfoHolder myHolder;
  private final RainbowHighlighter myHighlighter = new RainbowHighlighter();

  @Override
  public boolean analyze(@NotNull PsiFile file, boolean updateWholeFile, @NotNull HighlightInfoHolder holder, @NotNull Runnable action) {
    myHolder = holder;
    try {
      action.run();
    }
    finally {
      myHolder = null;
    }
    return true;
  }

  @Override
  public abstract @NotNull HighlightVisitor clone();

  protected @NotNull RainbowHighlighter getHighlighter() {
    return myHighlighter;
  }

  protected void addInfo(@Nullable HighlightInfo info) {
    myHolder.add(info);
  }

  protected @NotNull HighlightInfo getInfo(@NotNull PsiElement context, @NotNull PsiElement rainbowElement,
                                           @NotNull String name, @Nullable TextAttributesKey colorKey) {
    int index = UsedColors.getOrAddColorIndex((UserDataHolderEx)context, name, myHighlighter.getColorsCount());
    return myHighlighter.getInfo(index, rainbowElement.getTextRange().getStartOffset(), rainbowElement.getTextRange().getEndOffset(), colorKey);
  }
}
