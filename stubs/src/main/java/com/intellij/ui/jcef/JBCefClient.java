// Stand-in for the host IDE API: the client an embedded browser talks to its pages through; it keeps the handlers of
// navigation, page loads and the window's close, which the browser calls as it goes (see JBCefBrowser.loadURL).
// Disposing it drops the handlers.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;
import org.cef.browser.CefBrowser;
import org.cef.handler.CefLifeSpanHandlerAdapter;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandlerAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JBCefClient implements Disposable {
  final List<CefRequestHandlerAdapter> requestHandlers = new CopyOnWriteArrayList<>();
  final List<CefLoadHandler> loadHandlers = new CopyOnWriteArrayList<>();
  final List<CefLifeSpanHandlerAdapter> lifeSpanHandlers = new CopyOnWriteArrayList<>();

  public void addRequestHandler(CefRequestHandlerAdapter handler, CefBrowser browser) {
    requestHandlers.add(handler);
  }

  public void addLoadHandler(CefLoadHandler handler, CefBrowser browser) {
    loadHandlers.add(handler);
  }

  public void addLifeSpanHandler(CefLifeSpanHandlerAdapter handler, CefBrowser browser) {
    lifeSpanHandlers.add(handler);
  }

  @Override
  public void dispose() {
    requestHandlers.clear();
    loadHandlers.clear();
    lifeSpanHandlers.clear();
  }
}
