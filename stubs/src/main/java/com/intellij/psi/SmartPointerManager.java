// Stand-in for the host IDE API: makes smart pointers.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.SmartPsiElementPointerImpl;
import org.jetbrains.annotations.NotNull;

public class SmartPointerManager {
  private static final SmartPointerManager ourInstance = new SmartPointerManager();

  public static @NotNull SmartPointerManager getInstance(@NotNull Project project) {
    return ourInstance;
  }

  public static <E extends PsiElement> @NotNull SmartPsiElementPointer<E> createPointer(@NotNull E element) {
    return new SmartPsiElementPointerImpl<>(element);
  }

  public @NotNull <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(@NotNull E element) {
    return new SmartPsiElementPointerImpl<>(element);
  }

  /**
   * Has an empty body, so nothing happens here, while the platform disposes the pointer so that it
   * is no longer tracked.
   */
  public void removePointer(@NotNull SmartPsiElementPointer<?> pointer) {
  }
}
