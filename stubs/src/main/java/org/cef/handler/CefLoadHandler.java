// Stand-in for the host IDE API: told when a page of the embedded browser has loaded or failed to.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;

public interface CefLoadHandler {
  enum ErrorCode { ERR_FAILED }

  void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode);

  void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl);
}
