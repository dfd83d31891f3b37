// Stand-in for the host IDE API: a navigation request of the embedded browser.
package org.cef.network;

public interface CefRequest {
  String getURL();
}
