/*
 * Wraps a test results form and its console so callers can read the most recent test node, reach
 * the console's editor and push buffered output to it. create returns null unless the console is a
 * ConsoleViewImpl.
 */
package com.intellij.httpClient.http.request.run.test

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.testframework.AbstractTestProxy
import com.intellij.execution.testframework.sm.runner.ui.SMTestRunnerResultsForm
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.editor.Editor
import com.intellij.util.concurrency.annotations.RequiresEdt

class HttpClientTestViewInfo private constructor(private val resultView: SMTestRunnerResultsForm, private val consoleView: ConsoleViewImpl) {
  val lastTestNode
    get(): AbstractTestProxy? {
      // The last entry of all tests under the root, or null when no test exists yet.
      return resultView.root.allTests.lastOrNull()
    }

  val editor
    get(): Editor {
      return consoleView.editor
    }

  @RequiresEdt
  fun flush() {
    consoleView.flushDeferredText()
  }

  companion object {
    @JvmStatic
    fun create(resultView: SMTestRunnerResultsForm, consoleView: ConsoleView): HttpClientTestViewInfo? {
      if (consoleView !is ConsoleViewImpl) {
        // Expect ConsoleViewImpl here since flush() relies on its deferred text flushing
        return null
      }
      return HttpClientTestViewInfo(resultView, consoleView)
    }
  }
}
