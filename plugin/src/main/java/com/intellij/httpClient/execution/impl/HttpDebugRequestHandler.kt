/*
 * Prepares a debug session before an HTTP request runs. It takes the process handler from the run
 * context and extracts the host from the request URL. It then picks a debugger extension from
 * those available, by the name set in the run configuration if there is one, and starts the
 * session with that host. Any failure along the way ends in an ExecutionException with a bundled
 * message.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.http.request.debug.HttpRequestDebugger
import com.intellij.httpClient.http.request.debug.HttpRequestDebuggerUtils
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import org.apache.http.HttpHost
import org.apache.http.client.utils.URIUtils
import java.net.URI
import java.net.URISyntaxException

class HttpDebugRequestHandler : HttpRequestHandler() {
  override fun prepareExecutionEnvironment(request: RestClientRequest, runContext: RunContext) {
    prepareDebugSession(runContext.settings, runContext.project, request, runContext.processHandler)
  }

  private fun prepareDebugSession(settings : HttpRequestRunConfiguration.Settings?, project: Project, request : RestClientRequest, processHandler : HttpClientRequestProcessHandler?) {
    // A session cannot start without the process handler, so a null one is logged as a warning and
    // aborts the run.
    if (processHandler == null) {
      Logger.getInstance(HttpDebugRequestHandler::class.java).warn("Unable to prepare debug session because null value is passed for process handler. Abort.")
      throw ExecutionException(RestClientBundle.message("rest.client.request.debug.null.process.handler"))
    }
    val host = getHost(request)
    val hostName = host.hostName
    val debuggerExtension = findDebuggerExtension(settings)
    debuggerExtension.startDebugSession(project, request, hostName, processHandler)
  }

  private fun getHost(request: CommonClientRequest) : HttpHost {
    val url = request.URL ?: ""
    val uri = try {
      URI(url)
    } catch (ex: URISyntaxException) {
      throw ExecutionException(RestClientBundle.message("debug.http.client.can.not.parse.url", url), ex)
    }
    return URIUtils.extractHost(uri) ?: throw ExecutionException(RestClientBundle.message("debug.http.client.can.not.resolve.host.name", url))
  }

  private fun findDebuggerExtension(settings : HttpRequestRunConfiguration.Settings?): HttpRequestDebugger {
    val debuggerExtensions = HttpRequestDebuggerUtils.getAvailableDebuggerExtension()
    if (debuggerExtensions.isEmpty())  throw ExecutionException(RestClientBundle.message("debug.http.client.no.debugger.extensions"))
    val debuggerName = settings?.debugger
    // A configured name must exactly equal a debugger's presentable name, or the run fails; with
    // no name (null or empty), the first available debugger is used.
    if (!debuggerName.isNullOrEmpty()) {
      return debuggerExtensions.find {it.presentableName == debuggerName} ?: throw ExecutionException(RestClientBundle.message("debug.http.client.no.debugger.extension.by.name", debuggerName))
    }
    return debuggerExtensions.first()
  }
}
