// Stand-in for the host IDE API: the project's PsiDocumentManager. A PSI file remembers the document stamp its
// tree matches; commit reparses files whose document moved on.
package com.intellij.psi.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiDocumentManagerImpl extends PsiDocumentManager {
  private final Project myProject;

  public PsiDocumentManagerImpl(@NotNull Project project) {
    myProject = project;
  }

  private PsiManagerImpl manager() {
    return (PsiManagerImpl)PsiManager.getInstance(myProject);
  }

  @Override
  public @Nullable PsiFile getPsiFile(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null ? null : manager().findFile(file);
  }

  /** The PSI file of the document if one was made already. */
  private @Nullable PsiFileImpl getCachedPsiFile(@NotNull Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    FileViewProvider provider = file == null ? null : manager().findCachedViewProvider(file);
    if (provider == null) return null;
    return provider.getAllFiles().isEmpty() ? null : provider.getAllFiles().get(0) instanceof PsiFileImpl f ? f : null;
  }

  @Override
  public @Nullable Document getDocument(@NotNull PsiFile file) {
    return FileDocumentManager.getInstance().getDocument(file.getViewProvider().getVirtualFile());
  }

  @Override
  public @Nullable Document getCachedDocument(@NotNull PsiFile file) {
    return FileDocumentManager.getInstance().getCachedDocument(file.getViewProvider().getVirtualFile());
  }

  @Override
  public void commitDocument(@NotNull Document document) {
    PsiFileImpl file = getCachedPsiFile(document);
    if (file != null) file.commit(document);
  }

  @Override
  public void commitAllDocuments() {
    for (FileViewProvider provider : manager().getAllViewProviders()) {
      Document document = FileDocumentManager.getInstance().getCachedDocument(provider.getVirtualFile());
      if (document != null) commitDocument(document);
    }
  }

  @Override
  public boolean isCommitted(@NotNull Document document) {
    PsiFileImpl file = getCachedPsiFile(document);
    return file == null || file.isCommittedTo(document);
  }

  @Override
  public boolean isUncommited(@NotNull Document document) {
    return !isCommitted(document);
  }

  @Override
  public boolean hasUncommitedDocuments() {
    for (FileViewProvider provider : manager().getAllViewProviders()) {
      Document document = FileDocumentManager.getInstance().getCachedDocument(provider.getVirtualFile());
      if (document != null && !isCommitted(document)) return true;
    }
    return false;
  }

  @Override
  public void performForCommittedDocument(@NotNull Document document, @NotNull Runnable action) {
    // This stub commits the document itself and then runs the action at once; the platform does
    // not commit here but runs the action when the document is committed, at once only if it
    // already is.
    commitDocument(document);
    action.run();
  }

  /**
   * Does nothing in this stub; the platform carries out the postponed formatting operations of the
   * document and unblocks it.
   */
  @Override
  public void doPostponedOperationsAndUnblockDocument(@NotNull Document document) {
  }
}
