package com.intellij.httpClient.http.request.run

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpFilePath
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpScriptBody
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.runBlocking

/** A handler script of a request: its text, the file it is written in and the (0-based) line of that file it starts at. */
class HttpClientHandlerScript(val text: String, val file: VirtualFile, val lineOffset: Int) {
  companion object {
    /**
     * The script written in `{% … %}` ([body]) or in the file that [path] names; null for neither, or for a file
     * that is not found. Runs in a read action.
     */
    @JvmStatic
    fun of(body: HttpScriptBody?, path: HttpFilePath?): HttpClientHandlerScript? {
      if (body != null) {
        val file = body.containingFile
        return HttpClientHandlerScript(body.text, file.originalFile.virtualFile ?: return null, file.text.take(body.textOffset).count { it == '\n' })
      }
      val scriptFile = path?.let { HttpRequestExecutionHelperService.getInstance()?.resolveFilePath(it) } ?: return null
      return HttpClientHandlerScript(scriptFile.text, scriptFile.virtualFile ?: return null, 0)
    }
  }
}

/**
 * Runs the pre-request script of a request before it is sent, on the executor the helper service picks; the
 * variables the script sets on the request are the run's session variables.
 */
class HttpClientJsPreRequestHandler(private val script: HttpClientHandlerScript) : HttpRequestPreRequestHandler {
  override fun handle(printer: HttpResponseOutputAdapter, info: HttpRunRequestInfo) {
    val executor = HttpRequestExecutionHelperService.getInstance()!!.preScriptExecutor(script.file)
    val provider = HttpClientRequestElementsProvider(info.requestPointer, info.variableSubstitutor)
    val globals = HttpRequestGlobalContext.getInstance(info.requestPointer.project).global
    val variables = runBlocking {
      executor.execute(script.text, printer as HttpClientOutputPrinter, provider, globals, script.lineOffset)
    }
    info.variableSubstitutor.setSessionVariables(variables.orEmpty())
  }
}

/**
 * Runs the response handler script of a request on its response, on the executor the helper service picks, then the
 * tests the script defined, printed as one suite named [suiteName].
 */
class HttpClientJsResponseHandler(
  private val script: HttpClientHandlerScript,
  private val request: SmartPsiElementPointer<HttpRequest>,
  private val substitutor: HttpRequestVariableSessionSubstitutor,
  private val requestMethod: String,
  private val suiteName: String,
) : HttpClientResponseHandler {
  @Throws(ExecutionException::class)
  override fun handle(project: Project,
                      response: CommonClientResponse,
                      printer: HttpResponseOutputAdapter,
                      testPrinter: HttpResponseOutputAdapter,
                      singleResponseConsole: Boolean,
                      indicator: ProgressIndicator) {
    val service = HttpRequestExecutionHelperService.getInstance()!!
    val executor = service.responseHandler(project, script.file, script.lineOffset, substitutor, request, requestMethod)
    executor.configureStdout(printer as HttpClientOutputPrinter)
    try {
      val tests = try {
        executor.execute(HttpClientSession.of(response), response, script.text, indicator).tests
      }
      catch (e: ExecutionException) {
        // The run shows a failed response handler only in a balloon; the console shows the error too.
        printer.print(e.message + "\n", HttpClientOutputPrinter.TextType.ERROR_OUTPUT)
        throw e
      }
      if (tests.isNotEmpty()) runTests(tests, service.provideTestResultPrinter(), testPrinter as HttpClientOutputPrinter)
    }
    finally {
      executor.close()
    }
  }

  private fun runTests(tests: List<HttpClientTest>,
                       results: HttpRequestExecutionHelperService.HttpClientTestResultsPrinter,
                       printer: HttpClientOutputPrinter) {
    results.printSuiteStart(printer, suiteName, tests.size)
    for (test in tests) {
      results.printTestStart(printer, test.name, test.getLocationHint())
      val start = System.currentTimeMillis()
      try {
        runBlocking { test.run() }
      }
      catch (e: Exception) {
        results.printTestFailed(printer, test.name, e.message ?: e.toString())
      }
      results.printTestEnd(printer, test.name, System.currentTimeMillis() - start)
    }
    results.printSuiteEnd(printer, suiteName)
  }
}
