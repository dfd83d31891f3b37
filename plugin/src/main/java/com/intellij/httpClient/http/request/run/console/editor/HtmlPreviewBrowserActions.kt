/*
 * Wraps a JCEF browser so toolbar actions can check and step through its history and open its
 * developer tools.
 */
package com.intellij.httpClient.http.request.run.console.editor

import com.intellij.ui.jcef.JBCefBrowser
import org.cef.browser.CefBrowser

class HtmlPreviewBrowserActions(private val jbCefBrowser: JBCefBrowser) {

  /**
   * History calls go to the underlying CefBrowser. Dev tools go through the JBCefBrowser wrapper.
   */
  private val cefBrowser: CefBrowser = jbCefBrowser.cefBrowser

  fun canGoBack(): Boolean = cefBrowser.canGoBack()

  fun canGoForward(): Boolean = cefBrowser.canGoForward()

  fun goBack() {
    cefBrowser.goBack()
  }

  fun goForward() {
    cefBrowser.goForward()
  }

  fun openDevTools() {
    jbCefBrowser.openDevtools()
  }
}
