/*
 * Resolves named HTTP client environments from JSON environment files and exposes their variables,
 * SSL settings and literal variable lists to request execution. The project-level default name and
 * a force flag live in project properties. When the second toolbar is enabled, each file's own
 * selection takes precedence, and a select-before-run marker falls back to the stored name. create
 * looks up the files for a name through the index and builds one JSON-backed environment per file.
 * It merges a shared file and a private file into a composite where private values win, and passes
 * the result to the synthetic-aware auth wrapper; empty names resolve to a shared singleton with
 * no variables.
 */
package com.intellij.httpClient.http.request.environment;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.httpClient.http.request.environment.impl.HttpRequestSyntheticAwareEnvironment;
import com.intellij.ide.scratch.ScratchRootType;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.json.JsonUtil;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HttpRequestEnvironment {
  /**
   * Project property key holding the stored default environment name; the static helpers below
   * read, write and clear it.
   */
  private static final String DEFAULT_EXECUTION_ENVIRONMENT = "rest.client.default.execution.environment";
  /**
   * Project property key for the boolean that the three force helpers read, set and reset.
   */
  private static final String FORCE_DEFAULT_EXECUTION_ENVIRONMENT = "rest.client.force.default.execution.enironment";
  public static final String DEFAULT_NAME = "<Default Environment>";
  public static final String EMPTY_NAME = "<No Environment>";

  /**
   * Set by each subclass; the empty environment uses EMPTY_NAME and a composite copies the name of
   * its shared part.
   */
  private final String myEnvironmentName;

  protected HttpRequestEnvironment(@NotNull String name) {
    myEnvironmentName = name;
  }

  @Nullable
  public abstract String getVariableValue(@NotNull String name);

  /**
   * The base environment carries no SSL settings; only the JSON environment of a private file, and
   * a composite through its private part, can return any.
   */
  @Nullable
  public SslConfiguration getSslConfiguration() {
    return null;
  }

  @NotNull
  public String getEnvironmentName() {
    return myEnvironmentName;
  }

  /**
   * The variables with literal values, each marked with whether it comes from a private file. Empty
   * unless the environment reads an environment file.
   */
  public @NotNull List<VariableInfo> getAllVariables() {
    return List.of();
  }

  /**
   * One entry of getAllVariables: a literal variable's converted value and whether its file is
   * private.
   */
  public record VariableInfo(@NotNull String name, @NotNull String value, boolean isPrivate) {
  }

  /**
   * Passing null clears the stored name, which is how clearDefaultIfInvalid resets it.
   */
  public static void setDefaultEnvName(@NotNull Project project, @Nullable String env) {
    PropertiesComponent.getInstance(project).setValue(DEFAULT_EXECUTION_ENVIRONMENT, env);
  }

  @Nullable
  @NlsSafe
  public static String getDefaultEnvName(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
  }

  @NlsSafe
  @Nullable
  public static String getDefaultEnvName(@NotNull Project project, @Nullable PsiFile contextFile) {
    // With the second toolbar on, the selection is per file: no file, or a file without a virtual
    // file, gives null, and the select-before-run marker is replaced by the stored project-level
    // name.
    boolean selectBeforeRunFallbackToDefault = HttpClientNotificationPanelProvider.isToolbarV2Enabled();
    if (selectBeforeRunFallbackToDefault) {
      if (contextFile == null || contextFile.getVirtualFile() == null) return null;
      String env = HttpClientSelectedEnvironments.getInstance(contextFile.getProject()).get(contextFile.getVirtualFile());
      if (HttpClientSelectedEnvironments.isSelectBeforeRun(env)) return getDefaultEnvName(project);
      return env;
    }
    else {
      return getDefaultEnvName(project);
    }
  }

  @Nullable
  public static HttpRequestEnvironment getDefault(@NotNull Project project, @Nullable PsiFile contextFile)
    throws HttpRequestValidationException {

    // Unlike create, this can return null: the stored-default path gives null when no name is
    // stored, while a missing file or a missing per-file selection gives the empty environment
    // instead.
    boolean selectBeforeRunFallbackToDefault = HttpClientNotificationPanelProvider.isToolbarV2Enabled();
    if (selectBeforeRunFallbackToDefault) {
      if (contextFile == null || contextFile.getVirtualFile() == null) return empty();

      String selectedEnv = HttpClientSelectedEnvironments.getInstance(project).get(contextFile.getVirtualFile());
      // The marker means no fixed choice, so resolution goes through the stored project default
      // exactly as it does with the older toolbar.
      if (HttpClientSelectedEnvironments.isSelectBeforeRun(selectedEnv)) return getStoredDefault(project, contextFile);

      return selectedEnv == null ? empty() : create(project, selectedEnv, contextFile);
    }
    else {
      return getStoredDefault(project, contextFile);
    }
  }

  @ApiStatus.Internal
  public static @Nullable HttpRequestEnvironment getStoredDefault(@NotNull Project project, @Nullable PsiFile contextFile)
    throws HttpRequestValidationException {

    // An empty stored string counts as unset and gives null; a stored name whose files cannot be
    // found makes create throw.
    String env = PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
    return StringUtil.isNotEmpty(env)
           ? create(project, env, contextFile)
           : null;
  }

  @ApiStatus.Internal
  public static boolean isNextForcedToUseStored(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(FORCE_DEFAULT_EXECUTION_ENVIRONMENT);
  }

  @ApiStatus.Internal
  public static void clearForcingToUseStored(@NotNull Project project) {
    PropertiesComponent.getInstance(project).setValue(FORCE_DEFAULT_EXECUTION_ENVIRONMENT, false);
  }

  /**
   * Sets the flag read by isNextForcedToUseStored, which clearForcingToUseStored resets to false;
   * nothing in this class consults the flag itself.
   */
  @ApiStatus.Internal
  public static void forceNextUsingStored(@NotNull Project project) {
    PropertiesComponent.getInstance(project).setValue(FORCE_DEFAULT_EXECUTION_ENVIRONMENT, true);
  }

  /**
   * Valid means a non-empty name for which the index finds at least one file; the more-than-two
   * and same-kind-pair cases that make create throw are not checked here.
   */
  public static boolean isDefaultEnvironmentValid(@NotNull Project project, @Nullable PsiFile contextFile) {
    String env = getEnvironmentForContext(project, contextFile);

    return StringUtil.isNotEmpty(env) && !HttpRequestIndex.getEnvironmentFiles(project, env, contextFile).isEmpty();
  }

  @ApiStatus.Internal
  public static boolean isStoredDefaultEnvironmentValid(@NotNull Project project, @Nullable PsiFile contextFile) {
    // Passing null as the context selects the stored project-level name even with the second
    // toolbar on, while contextFile still scopes the index lookup.
    String env = getEnvironmentForContext(project, null);

    return StringUtil.isNotEmpty(env) && !HttpRequestIndex.getEnvironmentFiles(project, env, contextFile).isEmpty();
  }

  private static @Nullable String getEnvironmentForContext(@NotNull Project project, @Nullable PsiFile contextFile) {
    boolean selectBeforeRunFallbackToDefault = HttpClientNotificationPanelProvider.isToolbarV2Enabled();
    // Differs from getDefaultEnvName with a context: with the toolbar on but no context file, this
    // returns the stored name instead of null.
    if (selectBeforeRunFallbackToDefault && contextFile != null) {
      if (contextFile.getVirtualFile() == null) return null;
      String env = HttpClientSelectedEnvironments.getInstance(project).get(contextFile.getVirtualFile());
      if (HttpClientSelectedEnvironments.isSelectBeforeRun(env)) return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
      return env;
    }
    else {
      return PropertiesComponent.getInstance(project).getValue(DEFAULT_EXECUTION_ENVIRONMENT);
    }
  }

  public static void clearDefaultIfInvalid(@NotNull Project project, @Nullable PsiFile contextFile) {
    // Validity is judged on the name resolved for the context, so an invalid per-file selection
    // also clears the stored project-level name.
    if (!isDefaultEnvironmentValid(project, contextFile)) {
      PropertiesComponent.getInstance(project).setValue(DEFAULT_EXECUTION_ENVIRONMENT, null);
    }
  }

  public static @NotNull HttpRequestEnvironment empty() {
    // Always the same singleton, so every empty result is one shared object named EMPTY_NAME.
    return HttpRequestEmptyEnvironment.EMPTY_ENVIRONMENT;
  }

  @NotNull
  public static HttpRequestEnvironment create(@NotNull Project project, @Nullable String env,
                                              @Nullable PsiFile contextFile) throws HttpRequestValidationException {
    if (StringUtil.isNotEmpty(env)) {
      Collection<VirtualFile> files = HttpRequestIndex.getEnvironmentFiles(project, env, contextFile);

      // Zero files means an unknown name and more than two is ambiguous; a pair must be one shared
      // and one private file, which createComposite checks.
      if (files.isEmpty()) throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.cannot.find.environment", env));
      if (files.size() > 2) throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.multiple.environments", env));

      HttpRequestEnvironment environment = files.size() == 2 ?
                                           createComposite(project, env, files) :
                                           create(project, env, files.iterator().next());
      // The built environment, the file list and whether any file lies under the scratch root go
      // to withAuth, and its result is returned.
      return HttpRequestSyntheticAwareEnvironment.withAuth(project, env, files, ContainerUtil.exists(files, ScratchRootType.getInstance()::containsFile), environment);
    }
    // empty environment placeholder
    return HttpRequestEmptyEnvironment.EMPTY_ENVIRONMENT;
  }

  @NotNull
  private static HttpRequestEnvironment createComposite(@NotNull Project project, @NotNull String env, @NotNull Collection<VirtualFile> files)
    throws HttpRequestValidationException {
    // create only calls this with exactly two files, so both next calls succeed.
    Iterator<VirtualFile> iterator = files.iterator();
    VirtualFile first = iterator.next();
    VirtualFile second = iterator.next();

    final boolean isFirstPrivate = HttpRequestEnvironmentFileNames.isPrivateEnvFile(first.getName());
    if (isFirstPrivate == HttpRequestEnvironmentFileNames.isPrivateEnvFile(second.getName())) {
      // both files are private or both are shared, so the pair is ambiguous
      throw new HttpRequestValidationException(RestClientBundle.message("rest.client.request.multiple.environments", env));
    }

    HttpRequestEnvironment firstEnv = create(project, env, first);
    HttpRequestEnvironment secondEnv = create(project, env, second);

    // Example: if the first file is private and the second shared, secondEnv becomes the
    // application part and firstEnv the private part; the opposite order swaps them.
    return new HttpCompositeEnvironment(isFirstPrivate ? secondEnv : firstEnv,
                                        isFirstPrivate ? firstEnv : secondEnv);
  }

  @NotNull
  private static HttpRequestEnvironment create(@NotNull Project project, @NotNull String env,
                                               @NotNull VirtualFile vFile) {

    JsonObject environment = findEnvironmentObjectInFile(project, env, vFile);

    // A file without an object under this name yields the empty environment rather than an error,
    // so a composite may pair a real part with an empty one.
    if (environment != null) {
      boolean isPrivate = HttpRequestEnvironmentFileNames.isPrivateEnvFile(vFile.getName());
      // Only private files get a base path supplier; it runs lazily and lists the file's
      // directory, plus the guessed project directory when the file is a scratch and that
      // directory is known.
      return new HttpRequestJsonEnvironment(environment,
                                            isPrivate,
                                            ScratchRootType.getInstance().containsFile(vFile),
                                            !isPrivate ? null : () -> {
                                                List<String> values = new SmartList<>();
                                                values.add(vFile.getParent().getPresentableUrl());

                                                if (ScratchRootType.getInstance().containsFile(vFile)) {
                                                  VirtualFile projectDir = ProjectUtil.guessProjectDir(project);
                                                  String projectPath = projectDir != null ? projectDir.getPresentableUrl() : null;
                                                  // guessProjectDir may return null, in which case
                                                  // only the file's own directory is listed.
                                                  ContainerUtil.addIfNotNull(values, projectPath);
                                                }
                                                return values;
                                            }, env);
    }

    return HttpRequestEmptyEnvironment.EMPTY_ENVIRONMENT;
  }

  @Nullable
  public static JsonObject findEnvironmentObjectInFile(@NotNull Project project, @NotNull String env, @NotNull VirtualFile vFile) {
    // Returns null when the file is not parsed as JSON, its top level is not an object, or the
    // named property is absent or is not an object.
    PsiFile file = PsiManager.getInstance(project).findFile(vFile);
    if (!(file instanceof JsonFile)) return null;

    JsonValue value = ((JsonFile)file).getTopLevelValue();
    return value instanceof JsonObject ? JsonUtil.getPropertyValueOfType((JsonObject)value, env, JsonObject.class) : null;
  }

  private static class HttpRequestEmptyEnvironment extends HttpRequestEnvironment {
    private static final HttpRequestEmptyEnvironment EMPTY_ENVIRONMENT = new HttpRequestEmptyEnvironment();

    private HttpRequestEmptyEnvironment() {
      super(EMPTY_NAME);
    }

    @Override
    public @Nullable String getVariableValue(@NotNull String name) {
      return null;
    }
  }

  private static class HttpRequestJsonEnvironment extends HttpRequestEnvironment {
    /**
     * The object found under the environment name in one file; its properties are the variables.
     */
    @NotNull
    private final JsonObject myVariables;
    private final boolean myIsPrivate;
    /**
     * Non-null only for private files; handed to the SSL extractor as the base paths for resolving
     * locations.
     */
    @Nullable private final Supplier<List<String>> myBasePathProvider;
    private final boolean myIsScratch;

    HttpRequestJsonEnvironment(@NotNull JsonObject variables, boolean isPrivate, boolean scratch,
                               @Nullable Supplier<List<String>> basePathProvider, @NotNull String name) {
      super(name);
      myVariables = variables;
      myIsPrivate = isPrivate;
      myBasePathProvider = basePathProvider;
      myIsScratch = scratch;
    }

    @Nullable
    @Override
    public String getVariableValue(@NotNull String name) {
      // An empty name never matches a variable, so the lookup is skipped.
      if (StringUtil.isEmpty(name)) {
        return null;
      }

      // Examples: "abc" gives abc without quotes, true gives the string true, and a number such as
      // 42 or a null literal falls to the last branch and returns its source text.
      JsonLiteral value = JsonUtil.getPropertyValueOfType(myVariables, name, JsonLiteral.class);
      if (value instanceof JsonStringLiteral) {
        return ((JsonStringLiteral)value).getValue();
      }
      else if (value instanceof JsonBooleanLiteral) {
        return String.valueOf(((JsonBooleanLiteral)value).getValue());
      }
      else {
        return value != null
               ? value.getText()
               : null;
      }
    }

    @Override
    public @Nullable SslConfiguration getSslConfiguration() {
      // SSL settings are read only from a private file's object; the environment of a shared file
      // reports none.
      return myIsPrivate ? HttpRequestEnvironmentSslConfigUtil.extractConfigFromJson(myVariables, myBasePathProvider, myIsScratch) : null;
    }

    @Override
    public @NotNull List<VariableInfo> getAllVariables() {
      // Reads PSI, so it runs inside a read action; properties whose value is not a literal are
      // skipped, and each entry carries this file's privacy flag.
      return ReadAction.compute(() -> {
        List<VariableInfo> variables = new ArrayList<>();
        for (JsonProperty property : myVariables.getPropertyList()) {
          String value = property.getValue() instanceof JsonLiteral ? getVariableValue(property.getName()) : null;
          if (value != null) variables.add(new VariableInfo(property.getName(), value, myIsPrivate));
        }
        return variables;
      });
    }
  }

  private static class HttpCompositeEnvironment extends HttpRequestEnvironment {

    /**
     * Shared-file part; it also supplies the composite's name, so an empty shared part gives
     * EMPTY_NAME.
     */
    private final HttpRequestEnvironment myApplicationEnv;
    private final HttpRequestEnvironment myPrivateEnv;

    HttpCompositeEnvironment(@NotNull HttpRequestEnvironment applicationEnv, @NotNull HttpRequestEnvironment privateEnv) {
      super(applicationEnv.myEnvironmentName);
      myApplicationEnv = applicationEnv;
      myPrivateEnv = privateEnv;
    }

    @Nullable
    @Override
    public String getVariableValue(@NotNull String name) {
      // Private values override shared ones; a variable missing from both parts gives null.
      String value = myPrivateEnv.getVariableValue(name);
      if (value != null) return value;
      return myApplicationEnv.getVariableValue(name);
    }

    @Override
    public @Nullable SslConfiguration getSslConfiguration() {
      // Only the private part can supply SSL settings, so it is the only part asked.
      return myPrivateEnv.getSslConfiguration();
    }

    @Override
    public @NotNull List<VariableInfo> getAllVariables() {
      // Shared entries come first and private ones after; a name defined in both files appears
      // twice, once with each privacy flag.
      return ContainerUtil.concat(myApplicationEnv.getAllVariables(), myPrivateEnv.getAllVariables());
    }
  }
}
