/*
 * Renders an authentication flow log in the HTTP client console as a test suite. The suite opens
 * with a count of entries, and each entry prints as its own test: a start marker, text picked and
 * coloured by the entry's kind, a blank line, and an end marker under the same id. The suite then
 * closes. Most entry text passes through hideSecrets, which swaps each non-empty secret value for
 * its masked title. Sent requests and JSON responses are first formatted with the project's
 * formatter.
 */
package com.intellij.httpClient.http.request.run.test

import com.intellij.execution.ui.ConsoleViewContentType.ERROR_OUTPUT
import com.intellij.execution.ui.ConsoleViewContentType.NORMAL_OUTPUT
import com.intellij.execution.ui.ConsoleViewContentType.SYSTEM_OUTPUT
import com.intellij.httpClient.execution.RestClientBundle.message
import com.intellij.httpClient.execution.RestClientBundle.messagePointer
import com.intellij.httpClient.execution.impl.HttpRequestHandlerUtil.isJsonMimeType
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.run.HttpRequestResponsePresentationHelper
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter
import com.intellij.json.JsonFileType
import com.intellij.openapi.project.Project
import java.util.function.Supplier

/**
 * The same supplier titles both the suite start and the suite end, so the two markers pair up.
 */
private val authSuite: Supplier<String> = messagePointer("http.client.auth.auth.tests.section.title")

/**
 * Entries print in list order. If the log is empty, the suite still opens with a count of zero and
 * closes.
 */
fun printAuthLogAsTests(
  project: Project,
  printer: HttpResponseOutputAdapter,
  log: List<AuthFlowLogEntry>,
) {

  // The cast requires the adapter to be an HttpClientOutputPrinter, or it throws
  // ClassCastException. The suite announces one test per log entry.
  HttpClientTestUtil.printSuiteStart(printer as HttpClientOutputPrinter, authSuite.get(), log.size)

  log.forEach { logEntry ->
    var id = ""

    when (logEntry) {
      is AuthFlowLogEntry.Browser.BrowserDeclined -> {
        // This browser entry prints its header without masking; considerError only changes the
        // colour.
        id = message("http.client.auth.log.browser.closed.message")
        printer.printStart(id)
        printer.print(
          text = id,
          contentType = if (logEntry.considerError) ERROR_OUTPUT else NORMAL_OUTPUT
        )
      }
      is AuthFlowLogEntry.Browser.PageLoaded -> {
        id = message("http.client.auth.log.page.loaded.header")
        val text = id + "\n" + message("http.client.auth.log.page.loaded.message", logEntry.code, logEntry.url)
        printer.printStart(id)
        // Masking runs on the combined header and message, so secrets inside the URL are hidden
        // too.
        printer.print(text = hideSecrets(text, logEntry), contentType = NORMAL_OUTPUT)
      }
      is AuthFlowLogEntry.Browser.PageLoading -> {
        // The redirect flag picks the header, and the URL line below is the same either way.
        id = if (logEntry.redirect) message("http.client.auth.log.redirecting.header") else message("http.client.auth.log.opening.header")
        val text = id + "\n" + message("http.client.auth.log.url.message", logEntry.url)
        printer.printStart(id)
        printer.print(text = hideSecrets(text, logEntry), contentType = NORMAL_OUTPUT)
      }
      is AuthFlowLogEntry.Browser.PageLoadingFailed -> {
        id = message("http.client.auth.log.page.loading.error.header")
        val text = buildString {
          appendLine(id)
          append(message("http.client.auth.log.url.message", logEntry.url))
          // When cause is null, the text ends after the URL line with no error line.
          if (logEntry.cause != null) {
            append("\n")
            append(message("http.client.auth.log.error", logEntry.cause))
          }
        }
        printer.printStart(id)
        printer.print(text = hideSecrets(text, logEntry), contentType = ERROR_OUTPUT)
      }
      is AuthFlowLogEntry.Browser.RedirectHandled -> {
        id = message("http.client.auth.log.redirect.header")
        val text = id + "\n" + message("http.client.auth.log.url.message", logEntry.redirectUrl)
        printer.printStart(id)
        printer.print(text = hideSecrets(text, logEntry), contentType = NORMAL_OUTPUT)
      }
      is AuthFlowLogEntry.Log.Error -> {
        id = message("http.client.auth.log.just.error")
        printer.printStart(id)
        // Error text is printed without secret masking.
        printer.print(text = message("http.client.auth.log.error", logEntry.text), contentType = ERROR_OUTPUT)
      }
      is AuthFlowLogEntry.Log.Stage -> {
        // The stage title is both the test name and its whole body, so two stages with equal
        // titles make two tests with the same name.
        id = logEntry.title
        printer.printStart(id)
        printer.print(text = id, contentType = NORMAL_OUTPUT)
      }
      is AuthFlowLogEntry.Request.RequestSent -> {
        id = message("http.client.auth.log.request.sent.header")
        // The request is turned into HTTP request file text and formatted synchronously before
        // masking.
        val requestText = HttpRequestPsiConverter.toPsiHttpRequest(logEntry.request)
        val formattedRequest = HttpRequestResponsePresentationHelper.getFormattedFileSync(project, HttpRequestFileType.INSTANCE, requestText).text
        printer.printStart(id)
        printer.print(text = hideSecrets(formattedRequest, logEntry), contentType = SYSTEM_OUTPUT)
      }
      is AuthFlowLogEntry.Request.ResponseReceived -> {
        id = message("http.client.auth.log.response.received.short.header")
        printer.printStart(id)
        // The status header is printed without masking, and its newline keeps it apart from the
        // body below.
        printer.print(
          text = message("http.client.auth.log.response.received.long.header", logEntry.status) + "\n",
          contentType = NORMAL_OUTPUT
        )

        // JSON is reformatted first and masked afterwards, so masking matches the text that is
        // actually shown.
        if (isJsonMimeType(logEntry.mimeType)) {
          val text = HttpRequestResponsePresentationHelper.getFormattedFileSync(project, JsonFileType.INSTANCE, logEntry.response).text
          printer.print(text = hideSecrets(text, logEntry), contentType = SYSTEM_OUTPUT)
        }
        else {
          printer.print(text = hideSecrets(logEntry.response, logEntry), contentType = SYSTEM_OUTPUT)
        }
      }
    }

    // This newline ends every entry, whatever its branch printed, before the test is closed.
    printer.print(text = "\n", contentType = NORMAL_OUTPUT)
    // This closes the test that printStart opened under the same id.
    printer.printEnd(id, 0)
  }

  HttpClientTestUtil.printSuiteEnd(printer, authSuite.get())
}

// Replaces every occurrence of a referenced secret value with its masked name.
private fun hideSecrets(text: String, entry: AuthFlowLogEntry): String {
  // Secrets are applied in list order, so a later value can also match inside an earlier
  // "**title**" replacement.
  val secrets = entry.secrets

  // With no secrets, the original text comes back as is.
  return if (secrets.isEmpty()) {
    text
  } else {
    val buffer = StringBuilder(text)

    secrets.forEach { (title: String, value: String) ->
      if (value.isNotEmpty()) {
        val replacement = "**$title**"
        var index = 0
        do {
          // Example: text "k=abc&x=abc" with secret ("token", "abc") becomes
          // "k=**token**&x=**token**".
          index = buffer.indexOf(value, index)
          if (index != -1) {
            // Replacing in place moves all later text, which is why the search starts again from
            // an index set past the replacement.
            buffer.replace(index, index + value.length, replacement)
            // Resuming after the inserted replacement keeps a title that contains the value from
            // being matched again.
            index += replacement.length
          }
        } while (index != -1)
      }
    }

    buffer.toString()
  }
}
