// Stand-in for the host IDE API: the embedded browser. It renders nothing: it prints what it loads
// (`[browser] …`, the first line of an HTML page) and keeps the pages it loaded as its back/forward history. A URL
// loaded while its client has handlers is fetched with GET as a browser would: redirects are followed, the handlers
// are told each step, and once a page has loaded the person closes the window (nobody here logs in or clicks).
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;
import org.cef.browser.CefBrowser;
import org.cef.handler.CefLifeSpanHandlerAdapter;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandlerAdapter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class JBCefBrowser implements Disposable {
  private final JPanel myComponent = new JPanel();
  private final List<String> myHistory = new ArrayList<>();
  private int myCurrent = -1;

  private final CefBrowser myCefBrowser = new CefBrowser() {
    @Override
    public boolean canGoBack() {
      return myCurrent > 0;
    }

    @Override
    public boolean canGoForward() {
      return myCurrent < myHistory.size() - 1;
    }

    @Override
    public void goBack() {
      if (canGoBack()) show(myHistory.get(--myCurrent));
    }

    @Override
    public void goForward() {
      if (canGoForward()) show(myHistory.get(++myCurrent));
    }

    /** What the browser shows now: a URL, or the HTML it was given. */
    @Override
    public String getURL() {
      return myCurrent < 0 ? null : myHistory.get(myCurrent);
    }
  };

  private final JBCefClient myClient = new JBCefClient();

  private JBCefBrowser(@Nullable String url) {
    if (url != null) load(url);
  }

  public static @NotNull Builder createBuilder() {
    return new Builder();
  }

  public @NotNull CefBrowser getCefBrowser() {
    return myCefBrowser;
  }

  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  public void setPageBackgroundColor(@NotNull String color) {
  }

  public @NotNull JBCefClient getJBCefClient() {
    return myClient;
  }

  public void loadURL(@NotNull String url) {
    load(url);
    if (myClient.requestHandlers.isEmpty() && myClient.loadHandlers.isEmpty()) return;
    String current = url;
    boolean redirect = false;
    try {
      while (true) {
        String target = current;
        for (CefRequestHandlerAdapter handler : myClient.requestHandlers) {
          if (handler.onBeforeBrowse(myCefBrowser, null, () -> target, false, redirect)) return;
        }
        if (redirect) load(current);
        HttpURLConnection connection = (HttpURLConnection)URI.create(current).toURL().openConnection();
        connection.setInstanceFollowRedirects(false);
        int status = connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        if (status / 100 != 3 || location == null) {
          for (CefLoadHandler handler : myClient.loadHandlers) handler.onLoadEnd(myCefBrowser, null, status);
          break;
        }
        current = URI.create(current).resolve(location).toString();
        redirect = true;
      }
    }
    catch (IOException | IllegalArgumentException e) {
      for (CefLoadHandler handler : myClient.loadHandlers) handler.onLoadError(myCefBrowser, null, CefLoadHandler.ErrorCode.ERR_FAILED, e.toString(), current);
      return;
    }
    System.out.println("[browser] closed");
    for (CefLifeSpanHandlerAdapter handler : myClient.lifeSpanHandlers) handler.onBeforeClose(myCefBrowser);
  }

  public void loadHTML(@NotNull String html) {
    load(html);
  }

  public void openDevtools() {
    System.out.println("[browser] dev tools");
  }

  private void load(@NotNull String content) {
    while (myHistory.size() > myCurrent + 1) myHistory.remove(myHistory.size() - 1);
    myHistory.add(content);
    myCurrent++;
    show(content);
  }

  private void show(@NotNull String content) {
    myComponent.setName("[browser] " + content.strip().lines().findFirst().orElse(""));
    if (!content.equals("about:blank")) System.out.println(myComponent.getName());
  }

  @Override
  public void dispose() {
  }

  public static final class Builder {
    private String myUrl;

    public @NotNull Builder setUrl(@Nullable String url) {
      myUrl = url;
      return this;
    }

    public @NotNull Builder setClient(@NotNull JBCefClient client) {
      return this;
    }

    public @NotNull Builder setEnableOpenDevToolsMenuItem(boolean enable) {
      return this;
    }

    public @NotNull JBCefBrowser build() {
      return new JBCefBrowser(myUrl);
    }
  }
}
