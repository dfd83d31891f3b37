/*
 * Resolves variable references inside HTTP request PSI elements to text. Values come from an
 * environment, the project-wide global context, per-session variables and variables declared in
 * the request file, and dynamic variables are handled separately. The constructor wires these
 * sources into an HttpEnvironmentContextProvider and an HttpDynamicVariableProvider, and every
 * lookup goes through those two helpers. All fields are final, but the session-variable object is
 * changed in place by setSessionVariables and is shared with every instance derived from this one.
 * The nested factory builds a default substitutor or falls back to shared constant instances.
 */
package com.intellij.httpClient.http.request.substitution;

import com.intellij.httpClient.http.request.HttpRequestPersistentSubstitutor;
import com.intellij.httpClient.http.request.HttpRequestPsiFile;
import com.intellij.httpClient.http.request.HttpRequestPsiUtilsKt;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutionKey;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.HttpVariableNameInfo;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.environment.HttpRequestInfoProviderKt;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement;
import com.intellij.httpClient.http.request.psi.HttpVariable;
import com.intellij.httpClient.http.request.psi.HttpVariableBase;
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext;
import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor;
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSubstitutorFactory;
import com.intellij.httpClient.http.request.variables.HttpClientEnvContext;
import com.intellij.httpClient.http.request.variables.HttpFileVariablesProvider;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestVariableSubstitutorImpl implements HttpRequestVariableSessionSubstitutor {
  private static final Logger LOG = Logger.getInstance(HttpRequestVariableSubstitutorImpl.class);

  /**
   * Every source is empty, dynamic variables are not ignored and validation is off; this single
   * instance is returned by every empty() call, including the fallbacks in getDefault.
   */
  private static final HttpRequestVariableSubstitutorImpl EMPTY =
    new HttpRequestVariableSubstitutorImpl(HttpFileVariablesProvider.Empty.INSTANCE,
                                           HttpRequestEnvironment.empty(), new HttpRequestGlobalContext(), HttpRequestSessionVariables.EMPTY,
                                           HttpRequestPersistentSubstitutor.Empty.INSTANCE, false,
                                           false
    );

  /**
   * Differs from EMPTY only in passing true for ignoreDynamicVariables.
   */
  private static final HttpRequestVariableSubstitutorImpl NO_SUBSTITUTIONS =
    new HttpRequestVariableSubstitutorImpl(HttpFileVariablesProvider.Empty.INSTANCE, HttpRequestEnvironment.empty(),
                                           new HttpRequestGlobalContext(),
                                           HttpRequestSessionVariables.EMPTY,
                                           HttpRequestPersistentSubstitutor.Empty.INSTANCE, true,
                                           false
    );

  private final @NotNull HttpFileVariablesProvider myFileVariablesProvider;
  private final @NotNull HttpRequestEnvironment myEnvironment;
  private final @NotNull HttpRequestGlobalContext myGlobalContext;
  private final @NotNull HttpRequestSessionVariables mySessionVariables;
  private final @NotNull HttpRequestPersistentSubstitutor myPersistentSubstitutor;
  private final @NotNull HttpEnvironmentContextProvider myEnvironmentContextProvider;
  private final @NotNull HttpDynamicVariableProvider myHttpDynamicVariableProvider;
  private final boolean myInvalidVariableAware;
  private final boolean myIgnoreDynamicVariables;

  /**
   * ignoreDynamicVariables comes before validateVariables, and both are boolean, so a call site
   * that swaps them still compiles.
   */
  private HttpRequestVariableSubstitutorImpl(@NotNull HttpFileVariablesProvider fileVariablesProvider,
                                             @NotNull HttpRequestEnvironment environment,
                                             @NotNull HttpRequestGlobalContext context,
                                             @NotNull HttpRequestSessionVariables variables,
                                             @NotNull HttpRequestPersistentSubstitutor persistentSubstitutor,
                                             boolean ignoreDynamicVariables,
                                             boolean validateVariables) {
    myFileVariablesProvider = fileVariablesProvider;
    myEnvironment = environment;
    myGlobalContext = context;
    mySessionVariables = variables;
    myPersistentSubstitutor = persistentSubstitutor;
    myInvalidVariableAware = validateVariables;
    myIgnoreDynamicVariables = ignoreDynamicVariables;
    // The dynamic provider is built before the context provider because getValue and
    // getEnvironment on the context provider both take it as an argument.
    myHttpDynamicVariableProvider = new HttpDynamicVariableProvider(myPersistentSubstitutor, myInvalidVariableAware, ignoreDynamicVariables, environment);

    // The four sources are passed as one list in the order environment, global context, session,
    // file; reordering this list changes what the context provider is given.
    myEnvironmentContextProvider = new HttpEnvironmentContextProvider(List.of(myEnvironment, myGlobalContext, mySessionVariables, myFileVariablesProvider),
                                                                      myInvalidVariableAware);
  }

  public @NotNull HttpRequestVariableSubstitutorImpl updateAware() {
    // Keeps every source and both flags and swaps in only a fresh persistent substitutor. The file
    // provider and session variables are shared with this instance, not cloned as in
    // invalidVariablesAware.
    return new HttpRequestVariableSubstitutorImpl(myFileVariablesProvider, myEnvironment, myGlobalContext, mySessionVariables,
                                                  HttpRequestPersistentSubstitutor.create(), myIgnoreDynamicVariables,
                                                  myInvalidVariableAware
    );
  }

  @ApiStatus.Internal
  public static @NotNull HttpRequestVariableSubstitutorImpl create(@NotNull Project project,
                                                                  @NotNull HttpRequestEnvironment environment,
                                                                  @Nullable PsiFile file) {
    HttpRequestGlobalContext context = HttpRequestGlobalContext.getInstance(project);
    // A null file or any file that is not an HttpRequestPsiFile yields the empty file provider, so
    // file-level variables resolve to nothing.
    HttpFileVariablesProvider provider = file instanceof HttpRequestPsiFile httpRequest
                                         ? new HttpFileVariablesProvider.FileBased(httpRequest)
                                         : HttpFileVariablesProvider.Empty.INSTANCE;

    // Each created substitutor gets its own session-variable object, so setSessionVariables on one
    // does not reach another made by create; both flags start false.
    return new HttpRequestVariableSubstitutorImpl(provider, environment, context, new HttpRequestSessionVariables(),
                                                  HttpRequestPersistentSubstitutor.create(), false,
                                                  false
    );
  }

  @Override
  public void setSessionVariables(@NotNull Map<String, Object> sessionVariables) {
    // Writes into the shared session object, so instances derived through updateAware or
    // invalidVariablesAware also see the new values.
    mySessionVariables.setVariables(sessionVariables);
  }

  @Override
  public @NotNull String getValue(@NotNull PsiElement element) {
    // With an always-true filter, the text of every non-variable child is kept.
    return getValue(element, Conditions.alwaysTrue());
  }

  @Override
  public @NotNull String getValue(@NotNull PsiElement element, @NotNull Condition<? super PsiElement> filter) {
    // A variable element is resolved directly and the filter is not consulted.
    if (element instanceof HttpVariableBase variableBase) {
      return getVariableValue(variableBase, HttpRequestVariableSubstitutionKey.fromPsiElement(variableBase));
    }

    if (element instanceof HttpRequestCompositeElement) {
      StringBuilder builder = new StringBuilder();
      PsiElement child = element.getFirstChild();
      while (child != null) {
        // Variables are always substituted. The filter decides only which non-variable children
        // are kept, and rejected children are dropped from the output.
        if (child instanceof HttpVariableBase base) {
          builder.append(getVariableValue(base, HttpRequestVariableSubstitutionKey.fromPsiElement(base)));
        }
        else if (filter.value(child)) {
          builder.append(child.getText());
        }
        child = child.getNextSibling();
      }
      return builder.toString();
    }

    // Any other element is returned verbatim.
    return element.getText();
  }

  private @NotNull String getVariableValue(@NotNull HttpVariableBase variable, @NotNull HttpRequestVariableSubstitutionKey key) {
    if (variable instanceof HttpDynamicVariable dynamicVariable) {
      return myHttpDynamicVariableProvider.getDynamicVariable(dynamicVariable, key);
    }
    if (variable instanceof HttpVariable) {
      // The element's own full text serves as the default, so a name that resolves nowhere comes
      // back as the literal reference text.
      return getEnvironmentVariableValue(variable.getName(), variable.getText());
    }
    // Only the two subclasses above are handled, and any other subclass fails here.
    throw new IllegalArgumentException("Unknown subclass of HttpVariableBase");
  }

  @Contract("_, !null -> !null")
  public @Nullable String getEnvironmentVariableValue(@Nullable String name, @Nullable String defaultValue) {
    // A null name skips the lookup. Per the contract, a non-null default always yields a non-null
    // result.
    if (name == null) return defaultValue;
    return myEnvironmentContextProvider.getValue(name, defaultValue, myHttpDynamicVariableProvider);
  }

  @Override
  public @NotNull HttpRequestVariableSubstitutor invalidVariablesAware(boolean aware) {
    // The file provider is cloned, so the derived instance gets its own copy. Session variables
    // and the persistent substitutor stay shared, and the ignore-dynamic flag is kept.
    return new HttpRequestVariableSubstitutorImpl(myFileVariablesProvider.clone(), myEnvironment, myGlobalContext, mySessionVariables,
                                                  myPersistentSubstitutor, myIgnoreDynamicVariables, aware);
  }

  @Override
  @Contract("_,!null,_,_->!null")
  public @Nullable String getVariableValue(@Nullable String variableName,
                                           @Nullable String defaultValue,
                                           @NotNull Project project,
                                           @Nullable HttpRequestVariableSubstitutionKey key) {
    // A null or empty name returns defaultValue without any lookup.
    if (StringUtil.isNotEmpty(variableName)) {
      // Dynamic names go to the dynamic provider with the project and key. Other names go to the
      // environment lookup, which does not use the key.
      if (HttpRequestPsiUtilsKt.isDynamicVariable(variableName)) {
        return myHttpDynamicVariableProvider.getDynamicVariable(variableName, defaultValue, key, project);
      }
      return getEnvironmentVariableValue(variableName, defaultValue);
    }
    return defaultValue;
  }

  @Override
  public @NotNull List<HttpRequestVariableSubstitutor> getListSubstitutors(@NotNull HttpRequest request) {
    // Collects the variable names the request uses, then builds an environment context from all
    // sources. This substitutor is passed along with both to createListSubstitutors.
    List<HttpVariableNameInfo> names = HttpRequestPsiUtilsKt.collectVariableNamesForRequest(request);
    HttpClientEnvContext env = myEnvironmentContextProvider.getEnvironment(myHttpDynamicVariableProvider);

    return HttpRequestInfoProviderKt.createListSubstitutors(names, env, this);
  }

  public @NotNull HttpRequestEnvironment getEnvironment() {
    return myEnvironment;
  }

  @ApiStatus.Internal
  public @NotNull Function<@NotNull String, @Nullable Object> getSessionVariablesProvider() {
    // The method reference is bound to the shared session object, so later setSessionVariables
    // calls are visible through it.
    return mySessionVariables::getValue;
  }

  @ApiStatus.Internal
  public static class FactoryImpl implements HttpRequestVariableSubstitutorFactory {
    @Override
    public @NotNull HttpRequestVariableSubstitutor getDefault(@NotNull Project project, @NotNull PsiFile contextFile) {
      try {
        // A missing default environment is not an error and falls back to the shared EMPTY
        // instance.
        HttpRequestEnvironment env = HttpRequestEnvironment.getDefault(project, contextFile);
        if (env == null) {
          return empty();
        }
        return create(project, env, contextFile);
      }
      catch (HttpRequestValidationException e) {
        // A validation failure is logged only at debug level, and the caller still gets EMPTY
        // rather than an exception.
        LOG.debug(e);
      }
      return empty();
    }

    @Override
    public @NotNull HttpRequestVariableSubstitutor empty() {
      return EMPTY;
    }

    @Override
    public @NotNull HttpRequestVariableSubstitutor withoutAnySubstitution() {
      return NO_SUBSTITUTIONS;
    }
  }
}
