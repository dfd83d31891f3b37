/*
 * Turns test events into single-line service messages written to an HttpClientOutputPrinter as
 * system output. Each public method wraps one event, and all of them share one private builder
 * that escapes the values.
 */
package com.intellij.httpClient.http.request.run.test

import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter

/**
 * Prints the suites and tests of scripts (and of the auth log) as test-runner service messages, which the test view
 * of a run reads: `##teamcity[testStarted name='…']`.
 */
object HttpClientTestUtil {
  @JvmStatic
  fun printSuiteStart(printer: HttpClientOutputPrinter, suite: String, size: Int) {
    printer.serviceMessage("testCount", "count" to size.toString())
    printer.serviceMessage("testSuiteStarted", "name" to suite)
  }

  @JvmStatic
  fun printTestStart(printer: HttpClientOutputPrinter, name: String, hint: String?) {
    // A null hint drops the locationHint attribute entirely, so no empty attribute is printed.
    printer.serviceMessage("testStarted", "name" to name, "locationHint" to hint)
  }

  @JvmStatic
  fun printTestFailed(printer: HttpClientOutputPrinter, name: String, message: String) {
    printer.serviceMessage("testFailed", "name" to name, "message" to message)
  }

  @JvmStatic
  fun printTestEnd(printer: HttpClientOutputPrinter, name: String, duration: Long) {
    printer.serviceMessage("testFinished", "name" to name, "duration" to duration.toString())
  }

  @JvmStatic
  fun printSuiteEnd(printer: HttpClientOutputPrinter, suite: String) {
    printer.serviceMessage("testSuiteFinished", "name" to suite)
  }

  private fun HttpClientOutputPrinter.serviceMessage(name: String, vararg attributes: Pair<String, String?>) {
    // Attributes with null values are skipped, and each kept one becomes " key='value'", so
    // ("name", "a b") yields "##teamcity[testStarted name='a b']".
    val text = attributes.filter { it.second != null }.joinToString("") { (key, value) -> " $key='${escape(value!!)}'" }
    print("##teamcity[$name$text]\n", HttpClientOutputPrinter.TextType.SYSTEM_OUTPUT)
  }

  /**
   * Prefixes |, ', [ and ] with a pipe and turns newlines into |n and carriage returns into |r, so
   * "it's [x]" becomes "it|'s |[x|]" and the quoted value stays on one line.
   */
  private fun escape(value: String): String = buildString {
    for (c in value) {
      when (c) {
        '|', '\'', '[', ']' -> append('|').append(c)
        '\n' -> append("|n")
        '\r' -> append("|r")
        else -> append(c)
      }
    }
  }
}
