package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.httpClient.http.request.run.console.single.HttpResponseFoldingModelFactory
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.SmartPsiElementPointer
import java.util.function.Predicate

/**
 * A response that arrived: the custom presentations around it ([HttpResponseCustomPresentation]), the status line and
 * headers, the cookies kept in the jar, the body (here only what it is; in-place presentations show it), the file it
 * was saved to and the time it took.
 */
open class HttpSucceedResponsePresentation(
  val response: CommonClientResponse,
  protected val request: SmartPsiElementPointer<HttpRequest>,
  protected val withCookieJar: Boolean,
) : HttpResponsePresentation() {
  val body: CommonClientResponseBody
    get() = response.body

  override fun print(project: Project, printer: HttpClientMessagePrinter, fileType: FileType?, onFinishPrinting: Runnable?) =
    print(project, printer, null, fileType ?: UnknownFileType.INSTANCE, { true }, null, onFinishPrinting)

  /**
   * Prints the response; [pathToResponse] is where the history saved it, [isValid] tells the file types its body may be
   * shown as, [responseFoldingModelProvider] folds what the console printed.
   */
  open fun print(project: Project,
                 printer: HttpClientMessagePrinter,
                 pathToResponse: HttpRequestResponseFileResult?,
                 fileType: FileType,
                 isValid: Predicate<in FileType>,
                 responseFoldingModelProvider: HttpResponseFoldingModelFactory?,
                 onFinishPrinting: Runnable?) {
    printHeader(printer, responseFoldingModelProvider)
    printStatus(printer)
    printCookieStorage(project, printer)
    printer.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
    printBody(printer, fileType)
    printFooter(printer)
    onFinishPrinting?.run()
  }

  /** The custom presentations before the header, then the status line. */
  protected fun printHeader(printer: HttpClientMessagePrinter, responseFoldingModelProvider: HttpResponseFoldingModelFactory?) {
    printCustom(HttpResponseCustomPresentation.Order.BEFORE_HEADER, printer)
    printer.print(response.presentationHeader + "\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  /** The headers of an HTTP response, then the custom presentations after them. */
  protected fun printStatus(printer: HttpClientMessagePrinter) {
    for ((name, value) in (response as? RestClientResponseImpl)?.headers.orEmpty()) {
      printer.print("$name: $value\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
    printCustom(HttpResponseCustomPresentation.Order.AFTER_HEADER, printer)
  }

  /** Where cookies the response set are kept: shown when the request keeps them in the jar. */
  protected fun printCookieStorage(project: Project, printer: HttpClientMessagePrinter) {
    if (!withCookieJar || (response as? RestClientResponseImpl)?.getHeader("Set-Cookie") == null) return
    printer.print(RestClientBundle.message("http.request.cookies.saved.text"), ConsoleViewContentType.SYSTEM_OUTPUT)
    printCustom(HttpResponseCustomPresentation.Order.IN_COOKIE, printer)
    printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  protected open fun printBody(printer: HttpClientMessagePrinter, fileType: FileType?) {
    val text = when (val body = body) {
      is CommonClientResponseBody.Empty -> "<Response body is empty>"
      is CommonClientResponseBody.Text -> "<Response body is ${body.length} characters long, not shown here>"
      is CommonClientResponseBody.Binary -> "<Binary response body>"
      is CommonClientResponseBody.TextStream -> "<Streamed response body>"
    }
    printer.print(text + "\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  /** The file the body was saved to (`>> file`), which the output's editor keeps for a preview, and the time taken. */
  protected fun printFooter(printer: HttpClientMessagePrinter) {
    (response as? RestClientResponseImpl)?.savedToFile?.let { path ->
      printer.print("\nResponse body saved to $path", ConsoleViewContentType.SYSTEM_OUTPUT)
      LocalFileSystem.getInstance().refreshAndFindFileByPath(path)?.let { file ->
        printer.addInlineElementOnCurrentPosition(0) { editor -> editor.putUserData(HttpSingleResponseConsole.HTTP_PREVIEW_FILE_DATA_KEY, file); null }
      }
      printCustom(HttpResponseCustomPresentation.Order.AFTER_FILE_PATH, printer)
      printer.print("\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
    response.executionTime?.let {
      printer.print("\nResponse time: $it ms\n", ConsoleViewContentType.SYSTEM_OUTPUT)
    }
  }

  private fun printCustom(order: HttpResponseCustomPresentation.Order, printer: HttpClientMessagePrinter) {
    for (presentation in CUSTOM_PRESENTATIONS.extensionList) {
      if (presentation.order == order) presentation.print(response, request, printer)
    }
  }

  companion object {
    private val CUSTOM_PRESENTATIONS =
      ExtensionPointName.create<HttpResponseCustomPresentation>("com.intellij.httpClient.responseCustomPresentation")
  }
}
