package com.intellij.httpClient.http.request.debug

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * A debugger that other plug-ins add (`com.intellij.httpClient.requestDebugger`): a debug run of a request asks it to
 * start a session for the request's host before the request is sent; the run's settings name it by [presentableName].
 */
interface HttpRequestDebugger {
  val presentableName: String

  /** Starts the debug session of [request], sent to [hostName] by the run of [processHandler]; the request goes on after it. */
  fun startDebugSession(project: Project, request: RestClientRequest, hostName: String, processHandler: HttpClientRequestProcessHandler)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<HttpRequestDebugger> = ExtensionPointName.create("com.intellij.httpClient.requestDebugger")
  }
}

object HttpRequestDebuggerUtils {
  /** The installed debuggers, in extension-point order. */
  fun getAvailableDebuggerExtension(): List<HttpRequestDebugger> = HttpRequestDebugger.EP_NAME.extensionList
}
