// Stand-in for the host IDE API: makes PSI files over in-memory light files.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiFileFactoryImpl extends PsiFileFactory {
  private final PsiManager myManager;

  public PsiFileFactoryImpl(@NotNull PsiManager manager) {
    myManager = manager;
  }

  @Override
  public PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    return trySetupPsiForFile(new LightVirtualFile(name, language, text), language, false, false);
  }

  @Override
  public PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text) {
    Language language = fileType instanceof LanguageFileType type ? type.getLanguage() : PlainTextLanguage.INSTANCE;
    return trySetupPsiForFile(new LightVirtualFile(name, fileType, text), language, false, false);
  }

  /** The PSI file of the light file in the given language; physical ones are found again by PsiManager.findFile. */
  public @Nullable PsiFile trySetupPsiForFile(@NotNull LightVirtualFile file, @NotNull Language language,
                                              boolean physical, boolean markAsCopy) {
    // markAsCopy is ignored in this stub, while the platform's factory uses it to mark the new
    // file's tree as generated.
    SingleRootFileViewProvider provider = new SingleRootFileViewProvider(myManager, file, physical, language);
    if (myManager instanceof PsiManagerImpl manager) manager.setViewProvider(file, provider);
    return provider.getPsi(language);
  }
}
