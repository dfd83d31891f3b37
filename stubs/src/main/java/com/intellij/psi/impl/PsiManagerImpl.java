// Stand-in for the host IDE API: the project's PsiManager. A file's view provider is kept in the virtual
// file's user data, so the same virtual file always gives the same PSI file.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class PsiManagerImpl extends PsiManager {
  private final Project myProject;
  private final Key<FileViewProvider> myProviderKey = Key.create("FileViewProvider");
  private final Set<FileViewProvider> myProviders = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
  private final PsiModificationTrackerImpl myTracker = new PsiModificationTrackerImpl();

  public PsiManagerImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public @NotNull Project getProject() {
    return myProject;
  }

  @Override
  public @Nullable PsiFile findFile(@NotNull VirtualFile file) {
    if (file.isDirectory() || !file.isValid()) return null;
    FileViewProvider provider = findViewProvider(file);
    return provider.getPsi(provider.getBaseLanguage());
  }

  @Override
  public synchronized @NotNull FileViewProvider findViewProvider(@NotNull VirtualFile file) {
    FileViewProvider provider = file.getUserData(myProviderKey);
    if (provider == null) setViewProvider(file, provider = new SingleRootFileViewProvider(this, file, true));
    return provider;
  }

  /** The view provider of the file if there is one already. */
  public @Nullable FileViewProvider findCachedViewProvider(@NotNull VirtualFile file) {
    return file.getUserData(myProviderKey);
  }

  public void setViewProvider(@NotNull VirtualFile file, @NotNull FileViewProvider provider) {
    file.putUserData(myProviderKey, provider);
    myProviders.add(provider);
  }

  public @NotNull List<FileViewProvider> getAllViewProviders() {
    synchronized (myProviders) {
      return new ArrayList<>(myProviders);
    }
  }

  @Override
  public @Nullable PsiDirectory findDirectory(@NotNull VirtualFile file) {
    // A new PsiDirectoryImpl is made on every call here, so two calls give different objects that
    // only equals matches; the platform caches one directory PSI per virtual file.
    return file.isDirectory() && file.isValid() ? new PsiDirectoryImpl(this, file) : null;
  }

  @Override
  public boolean areElementsEquivalent(@Nullable PsiElement element1, @Nullable PsiElement element2) {
    if (element1 == element2) return true;
    if (element1 == null || element2 == null) return false;
    return element1.equals(element2) || element1.isEquivalentTo(element2) || element2.isEquivalentTo(element1);
  }

  @Override
  public @NotNull PsiModificationTracker getModificationTracker() {
    return myTracker;
  }

  /** Called for every change of a file's PSI (an edit or a reparse). */
  public void psiChanged(@NotNull PsiFile file) {
    myTracker.incCounter(file.getLanguage());
  }
}
