// Stand-in for the host IDE API: links documents and PSI files. A document edit leaves the PSI behind until
// a commit reparses it; a PSI edit writes itself into the document at once.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.impl.PsiDocumentManagerImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiDocumentManager {
  private static final Key<PsiDocumentManagerImpl> KEY = Key.create("PsiDocumentManager");

  public static @NotNull PsiDocumentManager getInstance(@NotNull Project project) {
    synchronized (KEY) {
      PsiDocumentManagerImpl manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new PsiDocumentManagerImpl(project);
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  public abstract @Nullable PsiFile getPsiFile(@NotNull Document document);

  public abstract @Nullable Document getDocument(@NotNull PsiFile file);

  public abstract @Nullable Document getCachedDocument(@NotNull PsiFile file);

  public abstract void commitDocument(@NotNull Document document);

  public abstract void commitAllDocuments();

  public abstract boolean isCommitted(@NotNull Document document);

  public abstract boolean isUncommited(@NotNull Document document);

  public abstract boolean hasUncommitedDocuments();

  /** Runs the action once the document is committed (here: commits, then runs it). */
  public abstract void performForCommittedDocument(@NotNull Document document, @NotNull Runnable action);

  public abstract void doPostponedOperationsAndUnblockDocument(@NotNull Document document);
}
