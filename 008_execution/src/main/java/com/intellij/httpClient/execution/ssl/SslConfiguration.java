package com.intellij.httpClient.execution.ssl;

/**
 * SSL settings of a request (client certificate, private key, insecure connection), read from the
 * SSL section of a private environment file. Only the type so far: its members come with the SSL
 * join (007 {@code SslConfigurationJsonObject}, 006 {@code SslCertStore}).
 */
public abstract class SslConfiguration {
}
