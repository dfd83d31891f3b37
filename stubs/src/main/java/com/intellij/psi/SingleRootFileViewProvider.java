// Stand-in for the host IDE API: a view provider with one PSI file, made by the parser definition of the
// file's language (a plain-text PSI file when the language has none).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

public class SingleRootFileViewProvider implements FileViewProvider {
  private final PsiManager myManager;
  private final VirtualFile myFile;
  private final boolean myEventSystemEnabled;
  private final Language myLanguage;
  private PsiFile myPsiFile;

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, boolean eventSystemEnabled) {
    this(manager, file, eventSystemEnabled, languageOf(file));
  }

  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile file, boolean eventSystemEnabled,
                                    @NotNull Language language) {
    myManager = manager;
    myFile = file;
    myEventSystemEnabled = eventSystemEnabled;
    myLanguage = language;
  }

  private static Language languageOf(VirtualFile file) {
    if (file instanceof LightVirtualFile light && light.getLanguage() != null) return light.getLanguage();
    return file.getFileType() instanceof LanguageFileType type ? type.getLanguage() : PlainTextLanguage.INSTANCE;
  }

  @Override
  public @NotNull PsiManager getManager() {
    return myManager;
  }

  @Override
  public @NotNull VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public @Nullable Document getDocument() {
    return FileDocumentManager.getInstance().getDocument(myFile);
  }

  @Override
  public @NotNull CharSequence getContents() {
    Document document = getDocument();
    // With no document this stub gives empty text, while the platform's provider loads the content
    // from the virtual file instead.
    return document == null ? "" : document.getImmutableCharSequence();
  }

  @Override
  public @NotNull Language getBaseLanguage() {
    return myLanguage;
  }

  @Override
  public @NotNull Set<Language> getLanguages() {
    return Set.of(myLanguage);
  }

  @Override
  public synchronized @Nullable PsiFile getPsi(@NotNull Language target) {
    if (target != myLanguage) return null;
    if (myPsiFile == null) {
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
      myPsiFile = definition != null ? definition.createFile(this) : new PsiPlainTextFileImpl(this);
    }
    return myPsiFile;
  }

  @Override
  public @NotNull List<PsiFile> getAllFiles() {
    PsiFile file = getPsi(myLanguage);
    return file == null ? List.of() : List.of(file);
  }

  @Override
  public boolean isEventSystemEnabled() {
    return myEventSystemEnabled;
  }

  @Override
  public boolean isPhysical() {
    return myEventSystemEnabled;
  }

  @Override
  public @NotNull FileType getFileType() {
    return myFile.getFileType();
  }
}
