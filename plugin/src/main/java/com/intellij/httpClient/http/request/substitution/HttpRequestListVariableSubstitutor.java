package com.intellij.httpClient.http.request.substitution;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutionKey;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement;
import com.intellij.httpClient.http.request.psi.HttpVariable;
import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One combination of list values: the listed variables take the given element of their list, every
 * other variable comes from the parent substitutor.
 */
public final class HttpRequestListVariableSubstitutor implements HttpRequestVariableSubstitutor {
  private final @NotNull HttpRequestVariableSubstitutor myParentSubstitutor;
  private final @NotNull Map<String, String> myValues;

  public HttpRequestListVariableSubstitutor(@NotNull HttpRequestVariableSubstitutor parentSubstitutor, @NotNull Map<String, String> values) {
    myParentSubstitutor = parentSubstitutor;
    myValues = Map.copyOf(values);
  }

  public @NotNull HttpRequestVariableSubstitutor getParentSubstitutor() {
    return myParentSubstitutor;
  }

  @Override
  public @NotNull String getValue(@NotNull PsiElement element) {
    return getValue(element, Conditions.alwaysTrue());
  }

  @Override
  public @NotNull String getValue(@NotNull PsiElement element, @NotNull Condition<? super PsiElement> filter) {
    String own = ownValue(element);
    if (own != null) return own;
    if (element instanceof HttpVariableBase) return myParentSubstitutor.getValue(element);
    if (element instanceof HttpRequestCompositeElement) {
      // Same walk as the parent's: direct children only, variables always substituted.
      StringBuilder builder = new StringBuilder();
      for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof HttpVariableBase) {
          String value = ownValue(child);
          builder.append(value != null ? value : myParentSubstitutor.getValue(child));
        }
        else if (filter.value(child)) {
          builder.append(child.getText());
        }
      }
      return builder.toString();
    }
    return myParentSubstitutor.getValue(element, filter);
  }

  private @Nullable String ownValue(@NotNull PsiElement element) {
    if (!(element instanceof HttpVariable variable)) return null;
    String name = variable.getName();
    return name != null ? myValues.get(name) : null;
  }

  @Override
  public void setSessionVariables(@NotNull Map<String, Object> sessionVariables) {
    myParentSubstitutor.setSessionVariables(sessionVariables);
  }

  @Override
  public @NotNull HttpRequestVariableSubstitutor invalidVariablesAware(boolean aware) {
    return new HttpRequestListVariableSubstitutor(myParentSubstitutor.invalidVariablesAware(aware), myValues);
  }

  @Override
  public @Nullable String getVariableValue(@Nullable String variableName,
                                          @Nullable String defaultValue,
                                          @NotNull Project project,
                                          @Nullable HttpRequestVariableSubstitutionKey key) {
    String value = variableName != null ? myValues.get(variableName) : null;
    return value != null ? value : myParentSubstitutor.getVariableValue(variableName, defaultValue, project, key);
  }

  /**
   * The list values are already chosen, so this substitutor is the only one.
   */
  @Override
  public @NotNull List<HttpRequestVariableSubstitutor> getListSubstitutors(@NotNull HttpRequest request) {
    return List.of(this);
  }
}
