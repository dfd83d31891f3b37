// Stand-in for the host IDE API: the native browser of the embedded browser; here its page history (see
// JBCefBrowser).
package org.cef.browser;

public interface CefBrowser {
  boolean canGoBack();

  boolean canGoForward();

  void goBack();

  void goForward();

  String getURL();
}
