// Stand-in for the host IDE API: builds one annotation.
package com.intellij.lang.annotation;

import com.intellij.modcommand.ModCommandAction;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface AnnotationBuilder {
  @NotNull AnnotationBuilder range(@NotNull TextRange range);

  @NotNull AnnotationBuilder range(@NotNull PsiElement element);

  @NotNull AnnotationBuilder textAttributes(@NotNull TextAttributesKey key);

  @NotNull AnnotationBuilder withFix(@NotNull ModCommandAction fix);

  void create();
}
