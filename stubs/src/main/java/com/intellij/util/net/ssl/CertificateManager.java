// Stand-in for the host IDE API: the IDE's certificate store. The stand-in trusts what the JVM's default trust store
// trusts and has no client keys of its own.
package com.intellij.util.net.ssl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Hands out the JVM's default TLS setup: the first X.509 trust manager of the default factory and
 * the default SSL context, turning any security failure into IllegalStateException.
 */
public final class CertificateManager {
  private static final CertificateManager ourInstance = new CertificateManager();

  public static @NotNull CertificateManager getInstance() {
    return ourInstance;
  }

  public static KeyManager @Nullable [] getDefaultKeyManagers() {
    return null;
  }

  public @NotNull X509TrustManager getTrustManager() {
    try {
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore)null);
      for (TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager x509) return x509;
      }
      throw new IllegalStateException("No X509 trust manager");
    }
    catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  public @NotNull SSLContext getSslContext() {
    try {
      return SSLContext.getDefault();
    }
    catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}
