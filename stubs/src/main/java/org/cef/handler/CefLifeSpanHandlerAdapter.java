// Stand-in for the host IDE API: told when the embedded browser's window is closed.
package org.cef.handler;

import org.cef.browser.CefBrowser;

public abstract class CefLifeSpanHandlerAdapter {
  public void onBeforeClose(CefBrowser browser) { }
}
