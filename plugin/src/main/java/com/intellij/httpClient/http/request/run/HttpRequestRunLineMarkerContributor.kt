package com.intellij.httpClient.http.request.run

import com.intellij.execution.ExecutionException
import com.intellij.execution.RunManager
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.getFullUrl
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsole
import com.intellij.httpClient.http.request.run.controller.HttpClientExecutionController
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.execution.process.ProcessHandler
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil

/**
 * The Run icon in the gutter of each request: runs (or debugs) that request in the environment selected for its file, in
 * a console of its own.
 */
class HttpRequestRunLineMarkerContributor : RunLineMarkerContributor() {
  override fun getInfo(element: PsiElement): Info? {
    if (element !is HttpRequest) return null
    val name = element.requestName ?: "${element.httpMethod} ${element.requestTarget?.text ?: ""}".trim()
    val pointer = SmartPointerManager.createPointer(element)
    return Info(null, { RestClientBundle.message("http.request.run.action.text", name) }, HttpRequestRunAction(pointer),
                HttpRequestRunAction(pointer, true))
  }
}

/**
 * Runs one request: builds its run info (method, URL and scheme with the selected environment's variables, the
 * pre-request and response handler scripts), starts a process for it under a run configuration of its own, shown in a
 * tab of its own, and hands it to an [HttpClientExecutionController]; in [debugMode] a debugger session goes with it.
 */
class HttpRequestRunAction(private val requestPointer: SmartPsiElementPointer<HttpRequest>,
                           private val debugMode: Boolean = false) : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    run(e.project ?: return)
  }

  /** Starts the run; its process, or null when the run could not start. */
  fun run(project: Project): ProcessHandler? {
    val info = ReadAction.compute<HttpRunRequestInfo?, RuntimeException> {
      val request = requestPointer.element ?: return@compute null
      val substitutor = HttpRequestVariableSubstitutor.getDefault(project, request.containingFile)
      // The URL with its query, as it will be sent; a request that cannot be converted shows its URL alone.
      val url = try {
        request.getFullUrl(substitutor)?.toUrlString()
      }
      catch (ex: HttpRequestValidationException) {
        null
      } ?: request.getHttpUrl(substitutor)
      val preRequest = PsiTreeUtil.getParentOfType(request, HttpRequestBlock::class.java)?.preRequestHandler
      val preRequestScript = preRequest?.let { HttpClientHandlerScript.of(it.preRequestScript?.scriptBody, it.filePath) }
      val responseScript = request.responseHandler?.let { HttpClientHandlerScript.of(it.responseScript?.scriptBody, it.filePath) }
      HttpRunRequestInfo(requestPointer, substitutor, request.httpMethod, url, request.scheme,
                         preRequestScript?.let(::HttpClientJsPreRequestHandler),
                         responseScript?.let {
                           HttpClientJsResponseHandler(it, requestPointer, substitutor as HttpRequestVariableSessionSubstitutor,
                                                       request.httpMethod, "${request.httpMethod} $url")
                         })
    } ?: return null

    val processHandler = HttpClientRequestProcessHandler(info.responseHandler != null)
    val console = HttpSingleResponseConsole(ConsoleViewImpl(project, true), SMTRunnerConsoleView(project))
    val settings = HttpRequestRunConfiguration.Settings()
    try {
      val controller = HttpClientExecutionController.create(project, info, processHandler, console, { processHandler.onRunFinished() },
                                                            true, settings, debugMode)
      val name = HttpClientExecutionController.toRequestId(info, true)
      val configuration = RunManager.getInstance(project).createConfiguration(HttpRequestRunConfiguration(name, requestPointer, settings))
      RunContentManager.getInstance(project).showRunContent(configuration, RunContentDescriptor(processHandler, name))
      processHandler.startNotify()
      controller.execute()
      return processHandler
    }
    catch (ex: HttpRequestValidationException) {
      HttpRequestNotifications.showErrorBalloon(project, RestClientBundle.message("rest.client.request.execute.notification"), ex.message ?: "")
    }
    catch (ex: ExecutionException) {
      HttpRequestNotifications.showErrorBalloon(project, RestClientBundle.message("rest.client.request.execute.notification"), ex.message ?: "")
      processHandler.onRunFinished()
    }
    return null
  }
}

/** Runs every request of the file, one after another as each run ends, as their Run icons would (`HTTPClient.RunAll`). */
class HttpRequestRunAllAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = e.getData(CommonDataKeys.PSI_FILE) ?: return
    val requests = ReadAction.compute<List<HttpRequest>, RuntimeException> { HttpRequestPsiUtils.getRequestBlocks(file).mapNotNull { it.request } }
    ApplicationManager.getApplication().executeOnPooledThread {
      for (request in requests) {
        HttpRequestRunAction(SmartPointerManager.createPointer(request)).run(project)?.waitFor()
      }
    }
  }
}
