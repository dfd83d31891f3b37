package com.intellij.httpClient.http.request.notification;

import com.intellij.openapi.util.registry.Registry;

/**
 * The panel above request files.
 */
public final class HttpClientNotificationPanelProvider {
  private static final String TOOLBAR_V2_KEY = "http.client.toolbar.v2";

  private HttpClientNotificationPanelProvider() { }

  /**
   * Whether request files get the second toolbar, where each file has its own environment
   * (registry flag {@value #TOOLBAR_V2_KEY}, on by default).
   */
  public static boolean isToolbarV2Enabled() {
    return Registry.is(TOOLBAR_V2_KEY);
  }
}
