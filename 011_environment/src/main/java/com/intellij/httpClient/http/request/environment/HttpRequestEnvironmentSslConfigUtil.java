package com.intellij.httpClient.http.request.environment;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SSL section of an environment object: its properties, and the configuration read from it
 * ({@link SslConfigurationJsonObject}).
 */
public final class HttpRequestEnvironmentSslConfigUtil {
  public static final ConfigurationProperty<JsonObject> SSL_CONFIGURATION =
    new ConfigurationProperty<>("SSLConfiguration", List.of(JsonObject.class), RestClientBundle.message("http.request.env.ssl.conf.object.error", "SSLConfiguration"));
  public static final ConfigurationProperty<JsonValue> CERTIFICATE =
    new ConfigurationProperty<>("clientCertificate", List.of(JsonObject.class, JsonStringLiteral.class),
                                RestClientBundle.message("http.request.env.ssl.conf.object.or.string.error", "clientCertificate"));
  public static final ConfigurationProperty<JsonValue> KEY =
    new ConfigurationProperty<>("clientCertificateKey", List.of(JsonObject.class, JsonStringLiteral.class),
                                RestClientBundle.message("http.request.env.ssl.conf.object.or.string.error", "clientCertificateKey"));
  public static final ConfigurationProperty<JsonBooleanLiteral> INSECURE_CONNECTION =
    new ConfigurationProperty<>("verifyHostCertificate", List.of(JsonBooleanLiteral.class), RestClientBundle.message("http.request.env.ssl.conf.boolean.error", "verifyHostCertificate"));
  public static final ConfigurationProperty<JsonBooleanLiteral> HAS_CERTIFICATE_PASSPHRASE =
    new ConfigurationProperty<>("hasCertificatePassphrase", List.of(JsonBooleanLiteral.class),
                                RestClientBundle.message("http.request.env.ssl.conf.boolean.error", "hasCertificatePassphrase"));
  public static final ConfigurationProperty<JsonStringLiteral> PATH =
    new ConfigurationProperty<>("path", List.of(JsonStringLiteral.class), RestClientBundle.message("http.request.env.ssl.conf.string.error", "path"));
  public static final ConfigurationProperty<JsonStringLiteral> FORMAT =
    new ConfigurationProperty<>("format", List.of(JsonStringLiteral.class), RestClientBundle.message("http.request.env.ssl.conf.string.error", "format"));

  private HttpRequestEnvironmentSslConfigUtil() { }

  /**
   * Null when the environment has no SSL section. Relative paths in the section are resolved
   * against the folders from pathResolveHints.
   */
  public static @Nullable SslConfiguration extractConfigFromJson(@NotNull JsonObject environment,
                                                                 @Nullable Supplier<List<String>> pathResolveHints,
                                                                 boolean isScratch) {
    return new SslConfigurationJsonObject(environment, pathResolveHints != null ? pathResolveHints.get() : List.of(), isScratch).extractConfiguration();
  }
}
