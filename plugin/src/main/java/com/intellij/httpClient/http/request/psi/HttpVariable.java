/*
 * Variable element that is itself a multi-target reference and exposes an optional name
 * identifier.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;

import org.jetbrains.annotations.Nullable;

public interface HttpVariable extends HttpVariableBase, PsiPolyVariantReference {
  @Nullable PsiElement getNameIdentifier();
}
