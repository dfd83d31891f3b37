package com.intellij.httpClient.http.request.substitution;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutionKey;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable;
import com.intellij.httpClient.http.request.psi.HttpVariable;
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext;
import com.intellij.httpClient.http.request.variables.HttpClientEnvContext;
import com.intellij.httpClient.http.request.variables.HttpFileVariablesProvider;

import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks variables up in a substitutor's sources: an environment, the global context, session
 * variables and file variables. A later source in the list wins over an earlier one, so with the
 * order environment, global, session, file a file variable overrides the environment value of the
 * same name.
 */
public final class HttpEnvironmentContextProvider {
  private final @NotNull List<?> mySources;
  private final boolean myInvalidVariableAware;

  public HttpEnvironmentContextProvider(@NotNull List<?> sources, boolean invalidVariableAware) {
    mySources = sources;
    myInvalidVariableAware = invalidVariableAware;
  }

  /**
   * The value of the variable as text, or defaultValue when no source defines it. When invalid
   * variables are reported, an undefined variable throws instead.
   */
  @Contract("_, !null, _ -> !null")
  public @Nullable String getValue(@NotNull String name, @Nullable String defaultValue, @NotNull HttpDynamicVariableProvider dynamicVariables) {
    Object value = getRawValue(name, dynamicVariables);
    if (value != null) return value instanceof String string ? string : String.valueOf(value);
    if (myInvalidVariableAware) {
      throw new IllegalStateException(RestClientBundle.message("rest.client.request.undefined.variable", name));
    }
    return defaultValue;
  }

  /**
   * The sources' values as they are stored, for the list substitutors.
   */
  public @NotNull HttpClientEnvContext getEnvironment(@NotNull HttpDynamicVariableProvider dynamicVariables) {
    return new HttpClientEnvContext(name -> getRawValue(name, dynamicVariables));
  }

  private @Nullable Object getRawValue(@NotNull String name, @NotNull HttpDynamicVariableProvider dynamicVariables) {
    for (int i = mySources.size() - 1; i >= 0; i--) {
      Object value = getRawValue(mySources.get(i), name, dynamicVariables);
      if (value != null) return value;
    }
    return null;
  }

  private @Nullable Object getRawValue(@NotNull Object source, @NotNull String name, @NotNull HttpDynamicVariableProvider dynamicVariables) {
    if (source instanceof HttpRequestEnvironment environment) return environment.getVariableValue(name);
    if (source instanceof HttpRequestGlobalContext globalContext) return globalContext.getVariables().get(name);
    if (source instanceof HttpRequestSessionVariables sessionVariables) return sessionVariables.getValue(name);
    if (source instanceof HttpFileVariablesProvider fileVariables) {
      return fileVariables.getValue(name, new HttpFileVariablesProvider.ValueResolver() {
        @Override
        public @NotNull String getVariableValue(@NotNull HttpVariable variable) {
          String variableName = variable.getName();
          return variableName != null ? getValue(variableName, variable.getText(), dynamicVariables) : variable.getText();
        }

        @Override
        public @NotNull String getDynamicVariableValue(@NotNull HttpDynamicVariable variable) {
          return dynamicVariables.getDynamicVariable(variable, HttpRequestVariableSubstitutionKey.fromPsiElement(variable));
        }
      });
    }
    throw new IllegalArgumentException("Unknown variable source: " + source.getClass().getName());
  }
}
