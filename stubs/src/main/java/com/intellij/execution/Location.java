// Stand-in for the host IDE API: a place in the project that a test or a run points at (an element, and the editor
// position to open for it).
package com.intellij.execution;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Iterator;

public abstract class Location<E extends PsiElement> {
  public abstract @NotNull E getPsiElement();

  public abstract @NotNull Project getProject();

  public abstract <T extends PsiElement> @NotNull Iterator<Location<T>> getAncestors(Class<T> ancestorClass, boolean strict);

  public abstract @Nullable Module getModule();

  public @Nullable OpenFileDescriptor getOpenFileDescriptor() {
    return null;
  }
}
