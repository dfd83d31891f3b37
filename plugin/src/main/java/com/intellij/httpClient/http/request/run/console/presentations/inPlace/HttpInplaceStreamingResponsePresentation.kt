/*
 * Shows a streaming text HTTP response in the console as its messages arrive. After the header,
 * status and cookie storage are printed, one coroutine echoes the messages the client sends, when
 * the body has a client message stream. Another coroutine collects the response flow, printing
 * each chunk or complete message and then acknowledging it through its synchronizer. When a
 * connection-closed message arrives, the response coroutine cancels itself, and its finally block
 * cancels the client echo and runs the finish callback. The same client stream also backs the
 * input component under the response view.
 */
package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpClientTasks
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.httpClient.http.request.run.HttpRequestResponsePresentationHelper
import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInput
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseConsoleBottomComponent
import com.intellij.httpClient.http.request.run.console.HttpSucceedResponsePresentation
import com.intellij.httpClient.http.request.run.console.single.HttpResponseFoldingModelFactory
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import java.util.function.Predicate
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

internal class HttpInplaceStreamingResponsePresentation(
    response: CommonClientResponse,
    request: SmartPsiElementPointer<HttpRequest>,
    withCookieJar: Boolean
) : HttpSucceedResponsePresentation(response, request, withCookieJar) {
  private val responseBody: Flow<CommonClientResponseBody.TextStream.Message>
  private val clientStream: CommonClientResponseBody.TextStream.ClientMessagesStream?
  private val contentFileType: FileType?

  init {
    val body = response.body
    // Construction fails with IllegalStateException for any body that is not a text stream, so
    // this presentation can only be built for streaming responses.
    check(body is CommonClientResponseBody.TextStream)
    responseBody = body.content
    clientStream = body.clientMessagesStream
    // This is null when the body gives no file hint, and then complete messages are never
    // reformatted.
    contentFileType = body.fileHint?.fileTypeHint
  }

  override fun print(
    project: Project,
    printer: HttpClientMessagePrinter,
    pathToResponse: HttpRequestResponseFileResult?,
    fileType: FileType,
    isValid: Predicate<in FileType>,
    responseFoldingModelProvider: HttpResponseFoldingModelFactory?,
    onFinishPrinting: Runnable?
  ) {
    printHeader(printer, responseFoldingModelProvider)
    printStatus(printer)
    printCookieStorage(project, printer)

    printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
    val coroutinesService = HttpClientCoroutinesService.getInstance(project)
    val clientStreaming = clientStream?.let {
      // Each client message is printed as user input on a new line. Because both coroutines share
      // the printer, client lines interleave with response output.
      coroutinesService.scope(CoroutineName("Client Streaming") + Dispatchers.HttpClientTasks).launch {
        it.stream.collect { message ->
          printer.print("\n" + message.text, ConsoleViewContentType.USER_INPUT)
        }
      }
    }

    coroutinesService.scope(CoroutineName("Response presentation") + Dispatchers.HttpClientTasks).launch {
      try {
        responseBody.collect {
          when (it) {
            is CommonClientResponseBody.TextStream.Message.Content -> {
              when (it) {
                is CommonClientResponseBody.TextStream.Message.Content.Chunk -> {
                  printer.printAsFileType(it.value, fileType)
                  // Every content branch acknowledges its message through the synchronizer only
                  // after printing it.
                  it.synchronizer.markMessageToAnswerProcessed()
                }
                is CommonClientResponseBody.TextStream.Message.Content.Complete -> {
                  // Only complete messages shorter than 20,000 characters with a known content
                  // type are formatted. For example, a 25,000-character body, or one with no file
                  // hint, is printed raw using the caller's fileType.
                  if (it.value.length < FORMATTING_LIMIT && contentFileType != null) {
                    val formatted = HttpRequestResponsePresentationHelper.getFormattedFile(project, contentFileType, it.value)

                    printer.printAsFileType(formatted.text, contentFileType)
                    printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
                    it.synchronizer.markMessageToAnswerProcessed()
                  }
                  else {
                    printer.printAsFileType(it.value, fileType)
                    printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
                    it.synchronizer.markMessageToAnswerProcessed()
                  }
                }
              }
            }
            is CommonClientResponseBody.TextStream.Message.ConnectionClosed -> {
              // The plain End close prints an info line. A WithError close prints an error line
              // plus the cause's localized message, if it has one.
              if (it == CommonClientResponseBody.TextStream.Message.ConnectionClosed.End) {
                printer.print("\n" + RestClientBundle.message("rest.client.request.connection.closed.message"),
                              ConsoleViewContentType.LOG_INFO_OUTPUT)
              }
              else if (it is CommonClientResponseBody.TextStream.Message.ConnectionClosed.WithError) {
                printer.print("\n" + RestClientBundle.message("rest.client.request.connection.closed.error.message"),
                              ConsoleViewContentType.LOG_ERROR_OUTPUT)
                if (it.cause.localizedMessage != null) {
                  printer.print("\n" + it.cause.localizedMessage, ConsoleViewContentType.LOG_ERROR_OUTPUT)
                }
              }
              // Cancelling the launched coroutine stops the collection at its next suspension
              // point, so nothing after the close message is printed. The finally block below
              // still runs.
              this@launch.cancel()
            }
          }
        }
      }
      finally {
        // This runs on normal completion, failure or cancellation alike, so the client echo does
        // not outlive response printing and the finish callback runs in every case.
        clientStreaming?.cancel()
        onFinishPrinting?.run()
      }
    }
  }

  /**
   * Only bodies carrying a client message stream get an input component for sending messages; for
   * all others this returns null.
   */
  override fun provideResponseViewBottomComponent(project: Project): HttpResponseConsoleBottomComponent? =
    clientStream?.let { HttpClientBidiClientMessagesInput(project, it) }

  companion object {
    private const val FORMATTING_LIMIT = 20_000
  }
}
