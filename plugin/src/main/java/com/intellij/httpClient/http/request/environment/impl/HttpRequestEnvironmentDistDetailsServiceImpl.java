/*
 * Resolves which HTTP client environment a request runs with and builds a variable source from the
 * JSON environment files that define it. The project's PropertiesComponent holds the stored
 * default name under one key, plus a boolean flag that callers set, read and clear. When the V2
 * toolbar check passes, a per-file selection from HttpClientSelectedEnvironments overrides the
 * stored name unless it is the select-before-run marker. create looks up files through
 * HttpRequestIndex and turns one file into a HttpRequestJsonEnvironment, or a public/private pair
 * into a HttpCompositeEnvironment; variables come from the object stored under the environment
 * name at the top of each file.
 */
package com.intellij.httpClient.http.request.environment.impl;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentDistDetailsService;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentSslConfigUtil;
import com.intellij.httpClient.http.request.environment.HttpRequestIndex;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.ide.scratch.ScratchRootType;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.json.JsonUtil;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public class HttpRequestEnvironmentDistDetailsServiceImpl implements HttpRequestEnvironmentDistDetailsService {
  /**
   * Project property key for the stored default environment name; getEnvironmentForContext reads
   * it, and clearDefaultIfInvalid sets it to null.
   */
  private static final String DEFAULT_EXECUTION_ENVIRONMENT = "rest.client.default.execution.environment";
  /**
   * Key of a boolean flag that forceNextUsingStored sets to true, clearForcingToUseStored sets to
   * false and isNextForcedToUseStored reads; getBoolean yields false while the key is unset.
   */
  private static final String FORCE_DEFAULT_EXECUTION_ENVIRONMENT = "rest.client.force.default.execution.enironment";

  @Override
  public void setDefaultEnvName(@NotNull Project project, @Nullable String envName) {
    PropertiesComponent.getInstance(project).setValue(DEFAULT_EXECUTION_ENVIRONMENT, envName);
  }

  @Override
  public @Nullable String getDefaultEnvName(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
  }

  @Override
  public @Nullable String getDefaultEnvName(@NotNull Project project, @Nullable PsiFile contextFile) {
    // Under the V2 toolbar the environment is chosen per file, so a missing context file, or one
    // without a virtual file, gives no name instead of the stored default.
    if (HttpClientNotificationPanelProvider.isToolbarV2Enabled()) {
      if (contextFile == null || contextFile.getVirtualFile() == null) {
        return null;
      }

      String selectedEnvName = HttpClientSelectedEnvironments.getInstance(contextFile.getProject()).get(contextFile.getVirtualFile());
      // The select-before-run marker means no fixed per-file choice, so the stored project default
      // is returned; any other value, including null, is returned unchanged.
      return HttpClientSelectedEnvironments.isSelectBeforeRun(selectedEnvName)
             ? getDefaultEnvName(project) : selectedEnvName;
    }
    return getDefaultEnvName(project);
  }

  @Override
  public HttpRequestEnvironment getDefault(@NotNull Project project, @Nullable PsiFile contextFile) throws HttpRequestValidationException {
    // Same resolution as getDefaultEnvName with context, but builds the environment. No virtual
    // file or no selection gives the empty environment, and select-before-run falls back to
    // getStoredDefault, which can return null. Otherwise the selected name goes through create,
    // which throws when no file or too many files define it.
    if (HttpClientNotificationPanelProvider.isToolbarV2Enabled()) {
      if (contextFile == null || contextFile.getVirtualFile() == null) {
        return HttpRequestEnvironment.empty();
      }

      String selectedEnvName = HttpClientSelectedEnvironments.getInstance(project).get(contextFile.getVirtualFile());
      if (HttpClientSelectedEnvironments.isSelectBeforeRun(selectedEnvName)) {
        return getStoredDefault(project, contextFile);
      }
      if (selectedEnvName == null) {
        return HttpRequestEnvironment.empty();
      }

      return create(project, selectedEnvName, contextFile);
    }

    // Without the V2 toolbar the per-file selection is ignored entirely.
    return getStoredDefault(project, contextFile);
  }

  @Override
  public @Nullable HttpRequestEnvironment getStoredDefault(@NotNull Project project, @Nullable PsiFile contextFile)
    throws HttpRequestValidationException {
    String defaultEnvName = PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
    // An unset or empty stored name yields null rather than the empty environment. A stored "dev"
    // is resolved through create and throws if no indexed file defines it.
    return StringUtil.isNotEmpty(defaultEnvName) ? create(project, defaultEnvName, contextFile) : null;
  }

  @Override
  public boolean isNextForcedToUseStored(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(FORCE_DEFAULT_EXECUTION_ENVIRONMENT);
  }

  @Override
  public void clearForcingToUseStored(@NotNull Project project) {
    PropertiesComponent.getInstance(project).setValue(FORCE_DEFAULT_EXECUTION_ENVIRONMENT, false);
  }

  @Override
  public void forceNextUsingStored(@NotNull Project project) {
    PropertiesComponent.getInstance(project).setValue(FORCE_DEFAULT_EXECUTION_ENVIRONMENT, true);
  }

  @Override
  public boolean isDefaultEnvironmentValid(@NotNull Project project, @Nullable PsiFile contextFile) {
    String envName = getEnvironmentForContext(project, contextFile);
    // Valid means a non-empty name for this context and at least one indexed file defining it. The
    // file-count limits enforced by create are not checked, so a name defined in three files still
    // passes here.
    return StringUtil.isNotEmpty(envName) && !HttpRequestIndex.getEnvironmentFiles(project, envName, contextFile).isEmpty();
  }

  @Override
  public boolean isStoredDefaultEnvironmentValid(@NotNull Project project, @Nullable PsiFile contextFile) {
    // A null context makes getEnvironmentForContext return the stored property in either toolbar
    // mode, while the index lookup still receives contextFile.
    String envName = getEnvironmentForContext(project, null);
    return StringUtil.isNotEmpty(envName) && !HttpRequestIndex.getEnvironmentFiles(project, envName, contextFile).isEmpty();
  }

  @Override
  public void clearDefaultIfInvalid(@NotNull Project project, @Nullable PsiFile contextFile) {
    // Only the stored property is cleared, even when the invalid name came from the per-file
    // selection.
    if (!isDefaultEnvironmentValid(project, contextFile)) {
      PropertiesComponent.getInstance(project).setValue(DEFAULT_EXECUTION_ENVIRONMENT, null);
    }
  }

  @Override
  public HttpRequestEnvironment create(@NotNull Project project,
                                       @Nullable String envName,
                                       @Nullable PsiFile contextFile) throws HttpRequestValidationException {
    // A null or empty name short-circuits to the empty environment without touching the index.
    if (StringUtil.isNotEmpty(envName)) {
      Collection<VirtualFile> envFiles = HttpRequestIndex.getEnvironmentFiles(project, envName, contextFile);
      // File count decides the result: zero or more than two throw, exactly two go to
      // createComposite, and one builds a single-file environment.
      if (envFiles.isEmpty()) {
        throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.cannot.find.environment", envName));
      }
      else if (envFiles.size() > 2) {
        throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.multiple.environments", envName));
      }
      else if (envFiles.size() == 2) {
        // Two files are accepted only as one private and one public file, which createComposite
        // checks.
        return createComposite(project, envName, envFiles);
      }
      // If that single file lacks an object for the name, create(project, name, vFile) returns the
      // empty environment rather than throwing.
      return create(project, envName, envFiles.iterator().next());
    }
    return HttpRequestEnvironment.empty();
  }

  private static @NotNull HttpRequestEnvironment createComposite(@NotNull Project project,
                                                                 @NotNull String envName,
                                                                 @NotNull Collection<VirtualFile> envFiles)
    throws HttpRequestValidationException {
    // The caller guarantees exactly two elements, so both next() calls succeed.
    Iterator<VirtualFile> envFilesIt = envFiles.iterator();
    VirtualFile first = envFilesIt.next();
    VirtualFile second = envFilesIt.next();
    boolean firstIsPrivate = HttpRequestEnvironmentFileNames.isPrivateEnvFile(first.getName());
    // Two public files or two private files with the same name are ambiguous and are rejected with
    // the same message used for more than two files.
    if (firstIsPrivate == HttpRequestEnvironmentFileNames.isPrivateEnvFile(second.getName())) {
      throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.multiple.environments", envName));
    }
    HttpRequestEnvironment firstEnv = create(project, envName, first);
    HttpRequestEnvironment secondEnv = create(project, envName, second);
    // The index order does not matter, because the private file always lands in the private slot
    // whichever one came first.
    return new HttpCompositeEnvironment(
      firstIsPrivate ? secondEnv : firstEnv,
      firstIsPrivate ? firstEnv : secondEnv
    );
  }

  private static @NotNull HttpRequestEnvironment create(@NotNull Project project, @NotNull String name, @NotNull VirtualFile vFile) {
    // Null when the file is not JSON, its top level is not an object, or the name's value is not
    // an object; all three yield the empty environment.
    JsonObject variables = findEnvironmentObjectInFile(project, name, vFile);
    if (variables != null) {
      boolean isPrivate = HttpRequestEnvironmentFileNames.isPrivateEnvFile(vFile.getName());
      return new HttpRequestJsonEnvironment(
        variables,
        isPrivate,
        ScratchRootType.getInstance().containsFile(vFile),
        !isPrivate ? null : () -> {
          List<String> values = new SmartList<>();
          values.add(vFile.getParent().getPresentableUrl());
          if (ScratchRootType.getInstance().containsFile(vFile)) {
            VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
            String projectPath = projectDir != null ? projectDir.getPresentableUrl() : null;
            ContainerUtil.addIfNotNull(values, projectPath);
          }
          return values;
        },
        name
      );
    }
    return HttpRequestEnvironment.empty();
  }

  private static @Nullable String getEnvironmentForContext(@NotNull Project project,
                                                           @Nullable PsiFile contextFile) {
    // Matches getDefaultEnvName with context, except that a null context under the V2 toolbar
    // falls back to the stored property instead of null.
    if (HttpClientNotificationPanelProvider.isToolbarV2Enabled()) {
      if (contextFile == null) {
        return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
      }
      if (contextFile.getVirtualFile() == null) {
        return null;
      }
      String selectedEnv = HttpClientSelectedEnvironments.getInstance(project).get(contextFile.getVirtualFile());
      return HttpClientSelectedEnvironments.isSelectBeforeRun(selectedEnv) ?
             PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT) : selectedEnv;
    }
    return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
  }

  public static @Nullable JsonObject findEnvironmentObjectInFile(@NotNull Project project,
                                                                 @NotNull String envName,
                                                                 @NotNull VirtualFile vFile) {
    PsiFile envFile = PsiManager.getInstance(project).findFile(vFile);
    return envFile instanceof JsonFile
           ? extractEnvironment((JsonFile)envFile, envName) : null;
  }

  /**
   * Expected layout is a top-level object keyed by environment name, for example {"dev": {"host":
   * "x"}}, where "dev" gives the object {"host": "x"}.
   */
  private static @Nullable JsonObject extractEnvironment(@NotNull JsonFile jsonFile, @NotNull String envName) {
    JsonValue topLevelValue = jsonFile.getTopLevelValue();
    return topLevelValue instanceof JsonObject
           ? JsonUtil.getPropertyValueOfType((JsonObject)topLevelValue, envName, JsonObject.class)
           : null;
  }

  /**
   * Variables from one file's environment object; the private flag enables SSL configuration and
   * is copied into each VariableInfo.
   */
  private static class HttpRequestJsonEnvironment extends HttpRequestEnvironment {
    private final @NotNull JsonObject myVariables;
    private final boolean myIsScratch;
    private final boolean myIsPrivate;
    private final @Nullable Supplier<List<String>> myBasePathProvider;

    HttpRequestJsonEnvironment(@NotNull JsonObject variables,
                               boolean isPrivate,
                               boolean isScratch,
                               @Nullable Supplier<List<String>> basePathProvider,
                               @NotNull String envName) {
      super(envName);
      myVariables = variables;
      myIsPrivate = isPrivate;
      myBasePathProvider = basePathProvider;
      myIsScratch = isScratch;
    }

    @Override
    public @Nullable String getVariableValue(@NotNull String name) {
      // An empty name never matches a property and short-circuits to null.
      if (StringUtil.isEmpty(name)) {
        return null;
      }
      // Only literal property values are looked up, so an object or array value yields null.
      return getValueAsString(JsonUtil.getPropertyValueOfType(myVariables, name, JsonLiteral.class));
    }

    private static @Nullable String getValueAsString(@Nullable JsonLiteral value) {
      // Strings come back without quotes, booleans as "true" or "false", and any other literal as
      // its raw text, so 8080 becomes "8080".
      return value instanceof JsonStringLiteral ? ((JsonStringLiteral)value).getValue() :
             value instanceof JsonBooleanLiteral ? String.valueOf(((JsonBooleanLiteral)value).getValue()) :
             value != null ? value.getText() : null;
    }

    @Override
    public @Nullable SslConfiguration getSslConfiguration() {
      // SSL settings are read only from private files; the base-path supplier is non-null exactly
      // in that case.
      return myIsPrivate ? HttpRequestEnvironmentSslConfigUtil.extractConfigFromJson(myVariables, myBasePathProvider, myIsScratch) : null;
    }

    @Override
    public @NotNull List<VariableInfo> getAllVariables() {
      // PSI traversal runs inside a read action. Properties whose value is not a literal are
      // skipped, and duplicate names are kept in file order.
      return ReadAction.compute(() -> StreamEx.of(myVariables.getPropertyList())
        .map(p -> {
          if (!(p.getValue() instanceof JsonLiteral)) {
            return null;
          }
          String value = getValueAsString((JsonLiteral)p.getValue());
          return value == null ? null : new VariableInfo(p.getName(), value, myIsPrivate);
        })
        .nonNull().toList());
    }
  }

  /**
   * Joins a public and a private environment; its name is taken from the application (public)
   * side.
   */
  private static class HttpCompositeEnvironment extends HttpRequestEnvironment {
    private final HttpRequestEnvironment myApplicationEnv;
    private final HttpRequestEnvironment myPrivateEnv;

    HttpCompositeEnvironment(@NotNull HttpRequestEnvironment applicationEnv, @NotNull HttpRequestEnvironment privateEnv) {
      super(applicationEnv.getEnvironmentName());
      myApplicationEnv = applicationEnv;
      myPrivateEnv = privateEnv;
    }

    @Override
    public @Nullable String getVariableValue(@NotNull String name) {
      // private values take precedence over application ones
      String value = myPrivateEnv.getVariableValue(name);
      // Only null falls through, so a private value of "" still hides the application value.
      return value != null ? value : myApplicationEnv.getVariableValue(name);
    }

    @Override
    public @Nullable SslConfiguration getSslConfiguration() {
      // SSL configuration comes only from the private side, since a public file's environment
      // returns null.
      return myPrivateEnv.getSslConfiguration();
    }

    @Override
    public @NotNull List<VariableInfo> getAllVariables() {
      // Application variables come first, then private ones; a name present in both appears twice,
      // so use getVariableValue for the effective value.
      return ContainerUtil.concat(myApplicationEnv.getAllVariables(), myPrivateEnv.getAllVariables());
    }
  }
}
