package com.intellij.httpClient.http.request.environment;

import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.json.psi.JsonObject;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SSL section of an environment object.
 * <p>
 * Reading the section into an {@link SslConfiguration} is the work of 007
 * {@code SslConfigurationJsonObject}, which is not joined yet; until it is, an environment with an
 * SSL section fails loudly instead of running without its client certificate.
 */
public final class HttpRequestEnvironmentSslConfigUtil {
  private static final String SSL_CONFIGURATION = "SSLConfiguration";

  private HttpRequestEnvironmentSslConfigUtil() { }

  /**
   * Null when the environment has no SSL section. Relative paths in the section are resolved
   * against the folders from pathResolveHints.
   */
  public static @Nullable SslConfiguration extractConfigFromJson(@NotNull JsonObject environment,
                                                                 @Nullable Supplier<List<String>> pathResolveHints,
                                                                 boolean isScratch) {
    if (environment.findProperty(SSL_CONFIGURATION) == null) return null;
    throw new UnsupportedOperationException("The SSL section of environment files is not supported yet (SslConfigurationJsonObject is not joined)");
  }
}
