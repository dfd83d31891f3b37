// Stand-in for the host IDE API: the location of one PSI element, opened at the element's offset.
package com.intellij.execution;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PsiLocation<E extends PsiElement> extends Location<E> {
  private final E myElement;

  public PsiLocation(@NotNull E element) {
    myElement = element;
  }

  @Override
  public @NotNull E getPsiElement() {
    return myElement;
  }

  @Override
  public @NotNull Project getProject() {
    return myElement.getProject();
  }

  @Override
  public <T extends PsiElement> @NotNull Iterator<Location<T>> getAncestors(Class<T> ancestorClass, boolean strict) {
    List<Location<T>> ancestors = new ArrayList<>();
    for (T element = PsiTreeUtil.getParentOfType(myElement, ancestorClass, strict); element != null;
         element = PsiTreeUtil.getParentOfType(element, ancestorClass, true)) {
      ancestors.add(new PsiLocation<>(element));
    }
    return ancestors.iterator();
  }

  @Override
  public @Nullable Module getModule() {
    return null;
  }

  @Override
  public @Nullable OpenFileDescriptor getOpenFileDescriptor() {
    VirtualFile file = myElement.getContainingFile() != null ? myElement.getContainingFile().getVirtualFile() : null;
    return file != null ? new OpenFileDescriptor(getProject(), file, myElement.getTextOffset()) : null;
  }
}
