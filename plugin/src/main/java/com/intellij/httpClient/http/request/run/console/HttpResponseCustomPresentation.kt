/*
 * Lets an implementation print a response into the console in its own way, at the position that
 * order gives relative to the header, cookies and file path.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.concurrency.annotations.RequiresEdt
import org.jetbrains.annotations.ApiStatus

/**
 * Perform custom printing of the response into a console.
 */
@ApiStatus.Experimental
interface HttpResponseCustomPresentation {
  /**
   * Called on the event dispatch thread.
   */
  @RequiresEdt
  fun print(response: CommonClientResponse, requestPointer: SmartPsiElementPointer<HttpRequest>, printer: HttpClientMessagePrinter)
  val order: Order

  enum class Order { BEFORE_HEADER, AFTER_HEADER, IN_COOKIE, AFTER_FILE_PATH }
}
