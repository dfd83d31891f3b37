/*
 * Base for variable nodes that act as their own reference. The name comes from getNameIdentifier,
 * which subclasses supply, and lookup goes through
 * HttpVariableInMessageBodyReferenceProvider.resolveVariable, the same path the message-body
 * references use.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.HttpVariable;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.httpClient.http.request.psi.references.HttpVariableInMessageBodyReferenceProvider;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `{{name}}` is its own soft reference to the variable's declarations: the environment-file
 * properties of that name, then the file variables.
 */
public abstract class HttpVariableImplBase extends HttpRequestCompositeElementImpl implements HttpVariable {
  public HttpVariableImplBase(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable String getName() {
    PsiElement identifier = getNameIdentifier();
    return identifier != null ? identifier.getText() : null;
  }

  @Override
  public PsiReference getReference() {
    return this;
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    return new PsiReference[]{this};
  }

  @Override
  public @NotNull PsiElement getElement() {
    return this;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    PsiElement identifier = getNameIdentifier();
    // The identifier's absolute range is made relative to this element: an element at offset 100
    // whose identifier spans 102..106 gives 2..6. With no identifier, the whole element is the
    // range.
    return identifier != null ? identifier.getTextRange().shiftLeft(getTextRange().getStartOffset()) : new TextRange(0, getTextLength());
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    String name = getName();
    // Without a name there is no lookup, only an empty result.
    return name != null ? HttpVariableInMessageBodyReferenceProvider.resolveVariable(this, name) : ResolveResult.EMPTY_ARRAY;
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Exactly one match is required. A name that matches both an environment property and a file
    // variable makes resolve return null, so callers that need every declaration must use
    // multiResolve.
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public @NotNull String getCanonicalText() {
    String name = getName();
    return name != null ? name : "";
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    return this;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) {
    return this;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Because this is built on resolve, an ambiguous variable counts as a reference to none of its
    // declarations.
    return element.getManager().areElementsEquivalent(resolve(), element);
  }

  @Override
  public boolean isSoft() {
    return true;
  }
}
