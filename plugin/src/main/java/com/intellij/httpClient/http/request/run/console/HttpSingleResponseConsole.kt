package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.console.editor.HtmlPreviewFileEditor
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpResponsePreview
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector
import com.intellij.httpClient.http.request.run.test.HttpClientTestUtil
import com.intellij.httpClient.http.request.run.test.HttpClientTestViewInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer
import java.nio.file.Path
import javax.swing.JComponent

/**
 * The console of one run: prints the request line, then the response or the error, into a [ConsoleView], with the
 * response's inlays and views in the console's editor; the tests of the response handler go to the test view
 * [testConsole]; the "Request" tab shows the request as sent.
 */
class HttpSingleResponseConsole(private val console: ConsoleView, testConsole: SMTRunnerConsoleView) : HttpResponseConsole {
  @Volatile
  private var onFinishPrinting: Runnable? = null

  /** The requests sent by this run, in the order sent. */
  private val sentRequests: MutableList<CommonClientRequest> = mutableListOf()

  /** Where the history saved each response, by request id. */
  private val savedResponses: MutableMap<String, Path> = linkedMapOf()

  @Volatile
  private var project: Project? = null

  /** The "Request" tab, made when the run's request is known. */
  @Volatile
  private var requestTab: HttpSingleRequestConsoleRequestTabHolder? = null

  private val printer = printerOf(console)

  private val testPrinter = printerOf(testConsole)

  private val testViewInfo = HttpClientTestViewInfo.create(testConsole.resultsViewer, testConsole.console)

  private fun printerOf(console: ConsoleView) = object : HttpClientOutputPrinter {
    override fun print(text: String, contentType: ConsoleViewContentType) = console.print(text, contentType)

    override fun printStart(id: String) = HttpClientTestUtil.printTestStart(this, id, null)

    override fun printEnd(id: String, duration: Long) = HttpClientTestUtil.printTestEnd(this, id, duration)
  }

  private val messagePrinter = object : HttpClientMessagePrinter {
    override val isPreviewSupported: Boolean = true

    private val editor: Editor?
      get() = (console as? ConsoleViewImpl)?.editor

    override fun print(text: String, contentType: ConsoleViewContentType) = console.print(text, contentType)

    override fun addInlineElementOnCurrentPosition(widthInPixels: Int, factory: (Editor) -> EditorCustomElementRenderer?) {
      val editor = editor ?: return
      factory(editor)?.let { editor.inlayModel?.addInlineElement(editor.document.textLength, it) }
    }

    override fun addInlineEmbeddedComponent(component: JComponent, disposable: Disposable) {
      val editor = editor as? EditorImpl ?: return
      (component as? HttpResponsePreview)?.editor = editor
      editor.contentComponent.add(component)
      project?.let { Disposer.register(it, disposable) }
    }
  }

  override fun lateInitialize() {}

  override fun showRequestMethod(): Boolean = HttpSingleResponseConsoleSettings.getInstance().isMethodShown

  override fun onRequestStart(requestId: String, outputsCount: Int, requestPointer: SmartPsiElementPointer<HttpRequest>) {
    project = requestPointer.project
  }

  override fun setRequest(requestInfo: HttpRunRequestInfo) {
    requestTab = HttpSingleRequestConsoleRequestTabHolder(requestInfo.requestPointer.project, requestInfo.variableSubstitutor)
    console.print("${requestInfo.requestMethod} ${requestInfo.requestURL ?: ""}".trimEnd() + "\n\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  override fun onRequestIgnored(requestId: String, message: String) {
    console.print("$requestId\n$message\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  /** The test view shows all the tests of the request once it has ended. */
  override fun onRequestEnd(requestId: String) {
    testViewInfo?.let { ApplicationManager.getApplication().invokeLater(it::flush) }
  }

  override fun setOnFinishPrintingCallback(callback: Runnable) {
    onFinishPrinting = callback
  }

  override fun getPreRequestHandlerPrinter(): HttpResponseOutputAdapter = printer

  override fun getResponseHandlerPrinter(): HttpResponseOutputAdapter = printer

  override fun getResponseHandlerTestPrinter(): HttpResponseOutputAdapter = testPrinter

  override fun addToHistory(request: CommonClientRequest) {
    synchronized(sentRequests) { sentRequests += request }
    requestTab?.init(request)
  }

  override fun setResponse(requestId: String, presentation: HttpResponsePresentation, fileType: FileType?) {
    val project = project!!
    presentation.print(project, messagePrinter, fileType, onFinishPrinting)
    // What the response shows below the output, such as the input of messages to a stream's server.
    presentation.provideResponseViewBottomComponent(project)?.let { bottom ->
      (console as? ConsoleViewImpl)?.component?.add(bottom.component)
      Disposer.register(project, bottom)
    }
  }

  override fun setErrorResponse(requestId: String, presentation: HttpResponsePresentation) {
    presentation.print(project!!, messagePrinter, null, onFinishPrinting)
  }

  override fun onResponseSaved(requestId: String, responseFile: Path) {
    synchronized(savedResponses) { savedResponses[requestId] = responseFile }
  }

  companion object {
    /** The file a console editor's "Preview as HTML" opens: the saved HTML body. */
    @JvmField
    val HTTP_PREVIEW_FILE_DATA_KEY: Key<VirtualFile> = Key.create("HTTP_PREVIEW_FILE_DATA_KEY")

    /** Opens the HTML preview of [file], kept until [project] closes. */
    @JvmStatic
    fun openHtmlPreview(file: VirtualFile, project: Project) {
      HttpClientExecutionUsageCollector.HTML_PREVIEW_OPENED_EVENT_ID.log(project)
      Disposer.register(project, HtmlPreviewFileEditor(file))
    }
  }
}
