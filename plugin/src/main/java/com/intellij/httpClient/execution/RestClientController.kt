package com.intellij.httpClient.execution

import com.intellij.httpClient.http.request.run.HttpRunRequestInfo

/**
 * Starts the run of one request; its outcome goes to [responseListener], after [processors] have seen the assembled request.
 */
interface RestClientController {
  fun onGoButtonClick(requestInfo: HttpRunRequestInfo,
                      withProgress: Boolean,
                      responseListener: RestClientResponseListener,
                      vararg processors: RestClientRequestProcessor)
}
