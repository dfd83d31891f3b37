/*
 * Picks which named environment a request runs in and turns the matching JSON environment files
 * into variable lookups. The name comes either from a project-wide stored property or, when the V2
 * toolbar is enabled, from a per-file selection that can fall back to the stored name. create asks
 * HttpRequestIndex for the files holding that name. One file gives a JSON-backed environment, a
 * public/private pair gives a composite, and zero or more than two files throw. Composites read
 * variables from the private file first and take SSL settings only from it. A shared empty
 * instance is returned when no name is given or the file has no object for it.
 */
package com.intellij.httpClient.http.request.environment;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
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
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.NlsSafe;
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

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Insulates the context where the request execution is taking place.
 */
public abstract class HttpRequestEnvironment {

  /**
   * Key under which the project-wide default environment name is kept in PropertiesComponent;
   * every stored-name read and write in this class goes through it.
   */
  private static final String DEFAULT_EXECUTION_ENVIRONMENT = "rest.client.default.execution.environment";

  public static final String DEFAULT_NAME = "<Default Environment>";
  public static final String EMPTY_NAME = "<No Environment>";

  /**
   * Returns the variable's text, or null when this environment does not define it.
   */
  public abstract @Nullable String getVariableValue(@NotNull String name);

  /**
   * The base class has no SSL settings; the JSON subclass returns them only for private files, and
   * the composite returns the private side's.
   */
  public @Nullable SslConfiguration getSslConfiguration() {
    return null;
  }

  /**
   * Writes the project-wide name that getStoredDefault and the non-toolbar paths read back.
   */
  public static void setDefaultEnvName(@NotNull Project project, @Nullable String envName) {
    PropertiesComponent.getInstance(project).setValue(DEFAULT_EXECUTION_ENVIRONMENT, envName);
  }

  public static @Nullable @NlsSafe String getDefaultEnvName(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
  }

  @NlsSafe
  @Nullable
  public static String getDefaultEnvName(@NotNull Project project, @Nullable PsiFile file) {
    // With the V2 toolbar, the per-file selection wins unless it is the select-before-run marker,
    // which falls back to the stored project name; without a file or virtual file the result is
    // null rather than the stored name.
    if (HttpClientNotificationPanelProvider.isToolbarV2Enabled()) {
      if (file == null || file.getVirtualFile() == null) return null;
      String envName = HttpClientSelectedEnvironments.getInstance(file.getProject()).get(file.getVirtualFile());
      if (HttpClientSelectedEnvironments.isSelectBeforeRun(envName)) {
        return getDefaultEnvName(project);
      }
      return envName;
    }
    return getDefaultEnvName(project);
  }

  /**
   * @throws HttpRequestValidationException on validation error:
   *                                        - no matching environment files found
   *                                        - there are more than two files matching the envName
   */
  public static @Nullable HttpRequestEnvironment getDefault(@NotNull Project project, @Nullable PsiFile context) throws HttpRequestValidationException {
    // A context without a virtual file gets the empty environment here, while the stored path
    // below returns null when nothing is stored, so callers see both outcomes.
    if (HttpClientNotificationPanelProvider.isToolbarV2Enabled()) {
      if (context == null || context.getVirtualFile() == null) return empty();
      String envName = HttpClientSelectedEnvironments.getInstance(project).get(context.getVirtualFile());

      if (HttpClientSelectedEnvironments.isSelectBeforeRun(envName)) {
        return getStoredDefault(project, context);
      }
      else {
        // No per-file selection gives the empty environment, not the stored default.
        return envName == null
               ? empty()
               : create(project, envName, context);
      }
    }
    return getStoredDefault(project, context);
  }

  /**
   * @see #getDefault(Project, PsiFile)
   */
  @ApiStatus.Internal
  public static @Nullable HttpRequestEnvironment getStoredDefault(@NotNull Project project, @Nullable PsiFile context) throws
                                                                                                                        HttpRequestValidationException {
    // A missing or empty stored name yields null without consulting the index.
    String defaultEnv = PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
    return StringUtil.isNotEmpty(defaultEnv) ? create(project, defaultEnv, context) : null;
  }

  public static boolean isDefaultEnvironmentValid(@NotNull Project project, @Nullable PsiFile context) {
    // Valid means a non-empty name with at least one indexed file; unlike create, three or more
    // matching files still count as valid here.
    final String env = getEnvironmentForContext(project, context);
    return StringUtil.isNotEmpty(env) && !HttpRequestIndex.getEnvironmentFiles(project, env, context).isEmpty();
  }

  /**
   * Returns {@code true} if there are environment files for the current stored default environment name.
   */
  @ApiStatus.Internal
  public static boolean isStoredDefaultEnvironmentValid(@NotNull Project project, @Nullable PsiFile context) {
    // Passing null makes getEnvironmentForContext read the stored property regardless of toolbar
    // mode, while the real context still scopes the file lookup.
    final String env = getEnvironmentForContext(project, null);
    return StringUtil.isNotEmpty(env) && !HttpRequestIndex.getEnvironmentFiles(project, env, context).isEmpty();
  }

  /**
   * Unlike getDefaultEnvName(project, file), a null context falls back to the stored name even
   * with the V2 toolbar on.
   */
  private static @Nullable String getEnvironmentForContext(@NotNull Project project, @Nullable PsiFile context) {
    if (!HttpClientNotificationPanelProvider.isToolbarV2Enabled() || context == null) {
      return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
    }

    if (context.getVirtualFile() == null) return null;
    String envName = HttpClientSelectedEnvironments.getInstance(project).get(context.getVirtualFile());

    if (HttpClientSelectedEnvironments.isSelectBeforeRun(envName)) {
      return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
    }
    return envName;
  }

  /**
   * @see #isDefaultEnvironmentValid(Project, PsiFile)
   */
  public static void clearDefaultIfInvalid(@NotNull Project project, @Nullable PsiFile context) {
    // The stored property is cleared whenever the name resolved for this context is invalid, even
    // when that name came from the per-file selection rather than the stored property.
    if (!isDefaultEnvironmentValid(project, context)) {
      PropertiesComponent.getInstance(project).setValue(DEFAULT_EXECUTION_ENVIRONMENT, null);
    }
  }


  /**
   * Always the same shared instance, so callers may compare by identity.
   */
  public static @NotNull HttpRequestEnvironment empty() {
    return HttpRequestEmptyEnvironment.EMPTY_ENVIRONMENT;
  }

  /**
   * @return environment instance that is created from the given environment name and the context file.
   *
   * @throws HttpRequestValidationException on validation error:
   *                                        - no matching environment files found
   *                                        - there are more than two files matching the envName
   *                                        - there are two files matching the envName, both private or both public
   */
  public static @NotNull HttpRequestEnvironment create(@NotNull Project project, @Nullable String envName, @Nullable PsiFile context) throws
                                                                                                                                       HttpRequestValidationException {
    // A null or empty name skips the index lookup and returns the empty environment.
    if (StringUtil.isNotEmpty(envName)) {
      Collection<VirtualFile> files = HttpRequestIndex.getEnvironmentFiles(project, envName, context);
      // File counts map to outcomes: 0 throws "cannot find", 3 or more throws "multiple", 2 builds
      // a composite, 1 builds a single JSON environment.
      if (files.isEmpty()) {
        throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.cannot.find.environment", envName));
      }
      else if (files.size() > 2) {
        throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.multiple.environments", envName));
      }
      else if (files.size() == 2) {
        return createComposite(project, envName, files);
      }
      else {
        return create(project, envName, files.iterator().next());
      }
    }
    else {
      return HttpRequestEmptyEnvironment.EMPTY_ENVIRONMENT;
    }
  }

  /**
   * Creates a composite environment. File#1 and File#2 items may be public and private files in any order.
   * If the files are both private, or both public, an exception is thrown.
   */
  private static @NotNull HttpRequestEnvironment createComposite(@NotNull Project project,
                                                                 @NotNull String envName,
                                                                 @NotNull Collection<VirtualFile> files) throws HttpRequestValidationException {
    // The caller passes exactly two files, so both next() calls succeed.
    final Iterator<VirtualFile> iterator = files.iterator();
    final VirtualFile file1 = iterator.next();
    final VirtualFile file2 = iterator.next();
    final boolean file1IsPrivate = HttpRequestEnvironmentInputFilter.isPrivateEnvFile(file1.getName());

    // Equal flags, for example two private files or two public ones, leave no way to tell which
    // side overrides, so this is rejected with the same message as too many files.
    if (file1IsPrivate == HttpRequestEnvironmentInputFilter.isPrivateEnvFile(file2.getName())) {
      throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.multiple.environments", envName));
    }

    // If a file lacks an object for envName, its half is the empty environment rather than an
    // error.
    final HttpRequestEnvironment env1 = create(project, envName, file1);
    final HttpRequestEnvironment env2 = create(project, envName, file2);

    // The composite constructor takes (application, private), so the pair is swapped when file1 is
    // the private one: file1 private gives (env2, env1).
    return new HttpCompositeEnvironment(file1IsPrivate ? env2 : env1, file1IsPrivate ? env1 : env2);
  }

  private static @NotNull HttpRequestEnvironment create(@NotNull Project project, @NotNull String envName, @NotNull VirtualFile vFile) {
    // Returns the empty environment when the file is not parsed as JSON or has no object under
    // envName.
    final JsonObject envObject = findEnvironmentObjectInFile(project, envName, vFile);
    if (envObject != null) {
      boolean isPrivate = HttpRequestEnvironmentInputFilter.isPrivateEnvFile(vFile.getName());
      // The base-path supplier is built only for private files, since only they yield SSL
      // settings; it runs lazily and lists the file's folder plus, for scratch files, the guessed
      // project directory when one is found.
      return new HttpRequestJsonEnvironment(envObject, isPrivate, ScratchRootType.getInstance().containsFile(vFile), !isPrivate
                                                                                                                    ? null
                                                                                                                    : () -> {
                                              final List<String> providedUrls = new SmartList<>();
                                              providedUrls.add(vFile.getParent().getPresentableUrl()); // file folder

                                              // for scratch files, also suggest the project directory
                                              if (ScratchRootType.getInstance().containsFile(vFile)) {
                                                VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
                                                String projectDirPath = projectDir != null ? projectDir.getPresentableUrl() : null;
                                                ContainerUtil.addIfNotNull(providedUrls, projectDirPath);
                                              }
                                              return providedUrls;
                                            });
    }
    return HttpRequestEmptyEnvironment.EMPTY_ENVIRONMENT;
  }

  /**
   * Returns the object stored under envName at the top level; null when the file is not JSON, its
   * top-level value is not an object, or the property is absent or not an object.
   */
  public static @Nullable JsonObject findEnvironmentObjectInFile(@NotNull Project project, @NotNull String envName, @NotNull VirtualFile vFile) {
    final PsiFile psiFile = PsiManager.getInstance(project).findFile(vFile);
    if (psiFile instanceof JsonFile) {
      final JsonValue topLevelValue = ((JsonFile)psiFile).getTopLevelValue();
      return topLevelValue instanceof JsonObject ? JsonUtil.getPropertyValueOfType((JsonObject)topLevelValue, envName, JsonObject.class) : null;
    }
    return null;
  }

  /**
   * One environment object from a single JSON file, whose properties are the variables.
   */
  private static class HttpRequestJsonEnvironment extends HttpRequestEnvironment {

    private final boolean myIsPrivate;
    /**
     * Null for public files, which never produce SSL settings.
     */
    private final @Nullable Supplier<List<String>> myBasePathProvider;
    private final @NotNull JsonObject myVariables;
    private final boolean myIsScratch;

    HttpRequestJsonEnvironment(@NotNull JsonObject variables,
                               boolean isPrivate,
                               boolean isScratch,
                               @Nullable Supplier<List<String>> basePathProvider) {
      myVariables = variables;
      myIsPrivate = isPrivate;
      myBasePathProvider = basePathProvider;
      myIsScratch = isScratch;
    }

    @Override
    public @Nullable String getVariableValue(@NotNull String name) {
      // Empty names return null without touching the JSON tree.
      if (StringUtil.isEmpty(name)) return null;

      // The typed lookup returns null for values that are not literals, such as nested objects or
      // arrays, so those read as undefined.
      JsonLiteral value = JsonUtil.getPropertyValueOfType(myVariables, name, JsonLiteral.class);
      if (value instanceof JsonStringLiteral) {
        // String literals give their unquoted value, so "host" in the file yields host.
        return ((JsonStringLiteral)value).getValue();
      }
      else if (value instanceof JsonBooleanLiteral) {
        // Booleans become "true" or "false".
        return String.valueOf(((JsonBooleanLiteral)value).getValue());
      }
      // Other literals, such as numbers, give their source text as written, for example 8080 gives
      // "8080".
      return value != null ? value.getText() : null;
    }

    @Override
    public @Nullable SslConfiguration getSslConfiguration() {
      // Public files return null even if they contain SSL keys; the base-path supplier and scratch
      // flag guide how the helper resolves paths.
      return myIsPrivate
             ? HttpRequestEnvironmentSslConfigUtil.extractConfigFromJson(myVariables, myBasePathProvider, myIsScratch)
             : null;
    }
  }

  private static class HttpRequestEmptyEnvironment extends HttpRequestEnvironment {

    /**
     * Shared by empty() and every create path that finds nothing.
     */
    private static final HttpRequestEmptyEnvironment EMPTY_ENVIRONMENT = new HttpRequestEmptyEnvironment();

    @Override
    public @Nullable String getVariableValue(@NotNull String name) {
      return null;
    }
  }

  /**
   * Pairs a public and a private environment of the same name, with the private one taking
   * precedence.
   */
  private static class HttpCompositeEnvironment extends HttpRequestEnvironment {

    private final HttpRequestEnvironment myApplicationEnv;
    private final HttpRequestEnvironment myPrivateEnv;

    HttpCompositeEnvironment(@NotNull HttpRequestEnvironment applicationEnv, @NotNull HttpRequestEnvironment privateEnv) {
      myApplicationEnv = applicationEnv;
      myPrivateEnv = privateEnv;
    }

    @Override
    public @Nullable String getVariableValue(@NotNull String name) {

      // check the private file first
      final String value = myPrivateEnv.getVariableValue(name);
      // The application value is used only when the private side returns null; an empty string in
      // the private file still shadows it.
      return value != null ? value : myApplicationEnv.getVariableValue(name);
    }

    @Override
    public @Nullable SslConfiguration getSslConfiguration() {
      // SSL settings come only from the private side; the application side would return null
      // anyway, since it is built from a public file.
      return myPrivateEnv.getSslConfiguration();
    }
  }
}
