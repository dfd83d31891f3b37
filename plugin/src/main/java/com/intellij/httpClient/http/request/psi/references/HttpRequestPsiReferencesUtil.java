/*
 * Resolves an HTTP request variable name to its declarations, which are JSON properties in
 * environment files plus custom variable declarations. getResolveResults chooses which
 * environments to search: the selected one under the newer toolbar, otherwise the default first
 * and then all others. addVariableDefinitions collects the matching properties and prefers
 * private-file entries. doesVariableReferenceToElement answers the reverse question, and all
 * methods are static with no shared state.
 */
package com.intellij.httpClient.http.request.psi.references;

import com.intellij.httpClient.http.request.environment.HttpClientCustomVariable;
import com.intellij.httpClient.http.request.environment.HttpClientCustomVariableDeclarationProviders;
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider;
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames;
import com.intellij.httpClient.http.request.microservices.endpoints.EmbeddedHttpClientEditor;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider;
import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.json.JsonUtil;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public final class HttpRequestPsiReferencesUtil {
  private HttpRequestPsiReferencesUtil() {

  }

  public static ResolveResult @NotNull [] getResolveResults(@NotNull Project project, PsiFile containingFile, String name, @NotNull PsiElement context) {
    // Requests in the embedded editor resolve to nothing, not even custom declarations.
    if (EmbeddedHttpClientEditor.isInEmbeddedHttpClientEditor(containingFile)) {
      return ResolveResult.EMPTY_ARRAY;
    }

    if (StringUtil.isEmpty(name)) {
      return ResolveResult.EMPTY_ARRAY;
    }

    List<ResolveResult> result = new ArrayList<>();
    // A file without a virtual file has no selected environment and also fails the else-if below,
    // so only custom declarations can match it.
    String selectedEnvironment = containingFile.getVirtualFile() != null
                                 ? HttpClientSelectedEnvironments.getInstance(project).get(containingFile.getVirtualFile())
                                 : null;

    // The selected environment is searched alone only when the newer toolbar is on and a concrete
    // environment, not the select-before-run marker, is chosen; otherwise every environment is
    // searched.
    if (HttpClientNotificationPanelProvider.isToolbarV2Enabled() && selectedEnvironment != null && !HttpClientSelectedEnvironments.isSelectBeforeRun(
      selectedEnvironment)) {

      HttpClientEnvironmentsProvider.EnvironmentDescriptor environment = HttpClientEnvironmentsProvider.INSTANCE.getByName(
        containingFile, selectedEnvironment);

      if (environment != null) {
        addVariableDefinitions(name, environment, result);
      }
    }
    else if (containingFile.getVirtualFile() != null) {
      String defaultEnv = HttpRequestEnvironment.getDefaultEnvName(project);

      if (StringUtil.isNotEmpty(defaultEnv)) {
        HttpClientEnvironmentsProvider.EnvironmentDescriptor defaultEnvironment = HttpClientEnvironmentsProvider.INSTANCE.getByName(
          containingFile, defaultEnv);

        if (defaultEnvironment != null) {
          addVariableDefinitions(name, defaultEnvironment, result);
        }
      }

      for (HttpClientEnvironmentsProvider.EnvironmentDescriptor environment : HttpClientEnvironmentsProvider.INSTANCE.provideEnvironments(
        containingFile).asList()) {

        // The default is skipped here so its properties are not added twice; when defaultEnv is
        // null, no environment is skipped.
        if (!StringUtil.equals(environment.getName(), defaultEnv)) {
          addVariableDefinitions(name, environment, result);
        }
      }
    }

    for (HttpClientCustomVariable variable : HttpClientCustomVariableDeclarationProviders.getAllCustomDeclarationForContext(name, context)) {
      result.add(new PsiElementResolveResult(variable.getDeclaration()));
    }

    return !result.isEmpty() ? result.toArray(ResolveResult.EMPTY_ARRAY) : ResolveResult.EMPTY_ARRAY;
  }

  /**
   * Collects the variable's property from each file of the environment, looking under the
   * top-level key named after the environment. For name host in environment dev, a file {"dev":
   * {"host": ...}} contributes that property, while a file whose variable set lacks host is
   * skipped without reading its JSON.
   */
  private static void addVariableDefinitions(@NotNull String name,
                                             @NotNull HttpClientEnvironmentsProvider.EnvironmentDescriptor environment,
                                             @NotNull List<ResolveResult> result) {
    List<JsonProperty> values = new ArrayList<>();

    for (Pair<PsiFile, Set<String>> fileAndVariables : environment.getFilesContent()) {
      PsiFile file = fileAndVariables.getFirst();
      Set<String> variables = fileAndVariables.getSecond();

      if (variables.contains(name) && file instanceof JsonFile jsonFile) {
        JsonValue root = jsonFile.getTopLevelValue();
        JsonObject environmentObj = root instanceof JsonObject ? JsonUtil.getPropertyValueOfType((JsonObject)root, environment.getName(),
                                                                                                 JsonObject.class) : null;
        JsonProperty property = environmentObj != null ? environmentObj.findProperty(name) : null;

        if (property != null) {
          values.add(property);
        }
      }
    }

    // If any match comes from a private environment file, only private-file matches are kept, so a
    // private value shadows the shared one; with no private match, all matches are kept.
    boolean hasPrivate = ContainerUtil.exists(values, value -> HttpRequestEnvironmentFileNames.isPrivateEnvFile(value.getContainingFile().getName()));

    for (JsonProperty property : values) {
      if (!hasPrivate || HttpRequestEnvironmentFileNames.isPrivateEnvFile(property.getContainingFile().getName())) {
        result.add(new PsiElementResolveResult(property));
      }
    }
  }

  /**
   * True only for a valid, physical JSON property whose name equals the variable's name and whose
   * file is an HTTP request environment file; which environment object holds the property is not
   * checked.
   */
  public static boolean doesVariableReferenceToElement(HttpVariableBase variable, @NotNull PsiElement element) {
    if (element instanceof JsonProperty &&
        StringUtil.equals(((JsonProperty)element).getName(), variable.getName()) &&
        element.isValid() &&
        element.isPhysical()) {

      PsiFile file = element.getContainingFile();

      return file != null && HttpRequestEnvironmentFileNames.isHttpRequestEnvFile(file.getVirtualFile());
    }

    return false;
  }
}
