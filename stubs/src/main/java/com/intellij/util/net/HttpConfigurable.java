// Stand-in for the host IDE API: the IDE's proxy settings. The stand-in has none: the JVM's default proxy selector
// (the http.proxyHost / https.proxyHost system properties) chooses.
package com.intellij.util.net;

import org.jetbrains.annotations.NotNull;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

public final class HttpConfigurable {
  private static final HttpConfigurable ourInstance = new HttpConfigurable();

  public static @NotNull HttpConfigurable getInstance() {
    return ourInstance;
  }

  public @NotNull ProxySelector getOnlyBySettingsSelector() {
    ProxySelector selector = ProxySelector.getDefault();
    return selector != null ? selector : new ProxySelector() {
      @Override
      public List<Proxy> select(URI uri) {
        return List.of(Proxy.NO_PROXY);
      }

      @Override
      public void connectFailed(URI uri, java.net.SocketAddress address, java.io.IOException e) {
      }
    };
  }
}
