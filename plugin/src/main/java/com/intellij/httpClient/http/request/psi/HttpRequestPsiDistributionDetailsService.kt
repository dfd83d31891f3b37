package com.intellij.httpClient.http.request.psi

import com.intellij.openapi.application.ApplicationManager
import javax.swing.Icon

/**
 * Optional application service of the distribution: the file type icon and whether embedded content
 * types are handled by it.
 */
interface HttpRequestPsiDistributionDetailsService {
  fun getFileTypeIcon(): Icon?

  val isEmbeddedContentTypeExist: Boolean

  companion object {
    @JvmStatic
    fun getInstance(): HttpRequestPsiDistributionDetailsService? =
      ApplicationManager.getApplication().getService(HttpRequestPsiDistributionDetailsService::class.java)
  }
}
