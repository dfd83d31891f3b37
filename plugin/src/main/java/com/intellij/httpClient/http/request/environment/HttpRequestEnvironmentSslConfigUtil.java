/*
 * Declares the properties of an environment's SSL section and turns that section into an
 * SslConfiguration. Each constant holds the key it is read under, the JSON kinds it may hold and
 * the localized error shown when it holds another kind, and is shared by whatever reads or checks
 * the section. extractConfigFromJson hands the environment object, the folders for relative paths
 * and the scratch flag to SslConfigurationJsonObject, which does the reading.
 */
package com.intellij.httpClient.http.request.environment;

import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.ssl.SslConfiguration;
import com.intellij.httpClient.http.request.environment.json.ConfigurationProperty;
import com.intellij.json.psi.JsonBooleanLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static kotlin.jvm.JvmClassMappingKt.getKotlinClass;

/**
 * The SSL section of an environment object: its properties, and the configuration read from it
 * ({@link SslConfigurationJsonObject}).
 */
public final class HttpRequestEnvironmentSslConfigUtil {
  /**
   * The section itself must be a JSON object; the message is formatted with the property name, so
   * it names the key the person wrote. getKotlinClass turns the Java class into the KClass the
   * constructor takes.
   */
  public static final ConfigurationProperty<JsonObject> SSL_CONFIGURATION =
    new ConfigurationProperty<>("SSLConfiguration", RestClientBundle.message("http.request.env.ssl.conf.object.error", "SSLConfiguration"), getKotlinClass(JsonObject.class));
  /**
   * A client certificate may be an object or a plain string; both kinds are listed, so either
   * passes the kind check, and the same holds for the key below.
   */
  public static final ConfigurationProperty<JsonValue> CERTIFICATE =
    new ConfigurationProperty<>("clientCertificate", RestClientBundle.message("http.request.env.ssl.conf.object.or.string.error", "clientCertificate"), getKotlinClass(JsonObject.class), getKotlinClass(JsonStringLiteral.class));
  public static final ConfigurationProperty<JsonValue> KEY =
    new ConfigurationProperty<>("clientCertificateKey", RestClientBundle.message("http.request.env.ssl.conf.object.or.string.error", "clientCertificateKey"), getKotlinClass(JsonObject.class), getKotlinClass(JsonStringLiteral.class));
  /**
   * Read under the key verifyHostCertificate and accepted only as a JSON true or false.
   */
  public static final ConfigurationProperty<JsonBooleanLiteral> INSECURE_CONNECTION =
    new ConfigurationProperty<>("verifyHostCertificate", RestClientBundle.message("http.request.env.ssl.conf.boolean.error", "verifyHostCertificate"), getKotlinClass(JsonBooleanLiteral.class));
  public static final ConfigurationProperty<JsonBooleanLiteral> HAS_CERTIFICATE_PASSPHRASE =
    new ConfigurationProperty<>("hasCertificatePassphrase", RestClientBundle.message("http.request.env.ssl.conf.boolean.error", "hasCertificatePassphrase"), getKotlinClass(JsonBooleanLiteral.class));
  public static final ConfigurationProperty<JsonStringLiteral> PATH =
    new ConfigurationProperty<>("path", RestClientBundle.message("http.request.env.ssl.conf.string.error", "path"), getKotlinClass(JsonStringLiteral.class));
  public static final ConfigurationProperty<JsonStringLiteral> FORMAT =
    new ConfigurationProperty<>("format", RestClientBundle.message("http.request.env.ssl.conf.string.error", "format"), getKotlinClass(JsonStringLiteral.class));

  /**
   * Holds only static members, so it is never instantiated.
   */
  private HttpRequestEnvironmentSslConfigUtil() { }

  /**
   * Null when the environment has no SSL section. Relative paths in the section are resolved
   * against the folders from pathResolveHints.
   */
  public static @Nullable SslConfiguration extractConfigFromJson(@NotNull JsonObject environment,
                                                                 @Nullable Supplier<List<String>> pathResolveHints,
                                                                 boolean isScratch) {
    // The hints are fetched once, here, before reading starts; a null supplier means no folders to
    // resolve against (an empty list), not an error.
    return new SslConfigurationJsonObject(environment, pathResolveHints != null ? pathResolveHints.get() : List.of(), isScratch).extractConfiguration();
  }
}
