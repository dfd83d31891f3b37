/*
 * Wraps a data context in a function that, on each call, re-reads its selected URL targets and
 * returns them as a list.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.actionSystem.DataContext

internal class HttpClientEndpointsSidePanelUrlTargetInfos(private val dataContext: DataContext): () -> List<UrlTargetInfo> {
  override fun invoke(): List<UrlTargetInfo> {
    return getSelectedHttpUrlTargetInfo(dataContext).toList()
  }
}
