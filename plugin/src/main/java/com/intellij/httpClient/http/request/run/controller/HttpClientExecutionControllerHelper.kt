/*
 * Chooses the environment that can supply authentication and receives the results of one request
 * run. Responses are sent to the controller's console, and the helper decides whether the body is
 * shown in place. Error responses go to the console and to the process handler, then the
 * controller's finish callback runs. Console output is skipped once the process handler reports an
 * interruption.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.impl.ConsoleBuffer
import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientExecutionUtil
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.RestClientResponseErrorHandlerListener
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.PdfFileType
import com.intellij.httpClient.http.request.substitution.HttpRequestListVariableSubstitutor
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableSubstitutorImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.SmartPsiElementPointer
import org.apache.http.cookie.Cookie
import org.intellij.images.fileTypes.impl.ImageFileType
import org.intellij.images.fileTypes.impl.SvgFileType

/**
 * Extra allowance added to the guessed formatted body length for the request info printed
 * alongside it.
 */
private const val SIZE_FOR_REQUEST_INFO = 1024

/**
 * One mebibyte cap on in-place text when the console does not use a cycle buffer.
 */
private const val MAX_INPLACE_SIZE = 1024 * 1024

/**
 * Takes the environment directly from a plain substitutor, and from a list substitutor only
 * through a parent of the plain kind. Any other substitutor yields null, as does an environment
 * that is not auth-aware.
 */
fun retrieveAuthIfExists(info: HttpRunRequestInfo): HttpAuthAwareEnvironment? {
  val substitutor = info.variableSubstitutor
  val environment =
    when (substitutor) {
      is HttpRequestVariableSubstitutorImpl -> {
        substitutor.environment
      }
      is HttpRequestListVariableSubstitutor -> {
        (substitutor.parentSubstitutor as? HttpRequestVariableSubstitutorImpl)?.environment
      }
      else -> null
    }
  return environment as? HttpAuthAwareEnvironment
}

/**
 * The listener of one run of [controller]: shows the response or the error in the controller's console, keeps the
 * cookies the server set, and counts the printed response toward the end of the run.
 */
class HttpClientExecutionControllerHelper(val controller: HttpClientExecutionController) : RestClientResponseErrorHandlerListener() {
  /**
   * Unlike onErrorResponse, this does not set a response on the process handler or run the finish
   * callback.
   */
  override fun onResponse(response: CommonClientResponse) {
    if (!isInterrupted(controller.myProcessHandler!!)) {
      val fileType = response.body.fileHint?.fileTypeHint
      controller.myConsole.setResponse(controller.myRequestId,
                                       HttpResponsePresentation.createResponse(response, controller.myRequestPointer,
                                                                               shouldBeInplace(response.body, fileType),
                                                                               controller.mySaveCookies),
                                       fileType)
    }
  }

  /**
   * The checks are ordered. The force flag and a known type come first. Images, SVG and PDF are
   * always in place even though they may be binary. Other binary types never are. For text, a
   * guessed length of 2000 becomes 2000 + 1024 = 3024, which is under 1048576 without a cycle
   * buffer, so it is shown in place.
   */
  private fun shouldBeInplace(body: CommonClientResponseBody, fileType: FileType?): Boolean {
    if (!controller.myForceShowResponseInplace) return false

    if (fileType == null) return false

    if (fileType is ImageFileType || fileType is SvgFileType) {
      return true
    }

    if (fileType is PdfFileType) {
      return true
    }

    if (fileType.isBinary) {
      return false
    }

    return when (body) {
      is CommonClientResponseBody.Binary -> false
      is CommonClientResponseBody.Empty -> true
      is CommonClientResponseBody.TextStream -> true
      is CommonClientResponseBody.Text -> {
        val formattedLength = HttpClientExecutionUtil.guessFormattedLength(controller.myProject, body.content, fileType) + SIZE_FOR_REQUEST_INFO

        // With a cycle buffer, its configured size replaces the fixed cap.
        if (ConsoleBuffer.useCycleBuffer()) formattedLength < ConsoleBuffer.getCycleBufferSize()
        else formattedLength < MAX_INPLACE_SIZE
      }
    }
  }

  /**
   * A null message becomes an empty console error.
   */
  override fun onErrorResponse(response: String?) {
    val processHandler = controller.myProcessHandler!!
    if (!isInterrupted(processHandler)) {
      controller.myConsole.setErrorResponse(controller.myRequestId, HttpResponsePresentation.createErrorResponse(response ?: ""))
    }
    // This and the finish callback run even when interrupted, so the process handler always
    // receives a response and the controller is always told the request finished.
    processHandler.setResponse(RestClientResponseImpl.createEmptyResponse(response))
    controller.myOnRequestFinished.run()
  }

  override fun getRequestPointer(): SmartPsiElementPointer<HttpRequest> = controller.myRequestPointer

  override fun onSetCookies(cookies: Collection<Cookie>) {
    // Cookies go to the jar of the controller's project as soon as the server sets them,
    // independent of whether the response is printed.
    saveCookiesToJar(controller.myProject, cookies)
  }
}
