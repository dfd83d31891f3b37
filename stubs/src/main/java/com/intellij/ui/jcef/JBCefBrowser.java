// Stand-in for the host IDE API: the embedded browser. It renders nothing: it prints what it loads
// (`[browser] …`, the first line of an HTML page) and keeps the pages it loaded as its back/forward history.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;
import org.cef.browser.CefBrowser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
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
  };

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

  public void loadHTML(@NotNull String html) {
    load(html);
  }

  public void openDevtools() {
    System.out.println("[browser] dev tools");
  }

  /** What the browser shows now: a URL, or the HTML it was given. */
  public @Nullable String getContent() {
    return myCurrent < 0 ? null : myHistory.get(myCurrent);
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
