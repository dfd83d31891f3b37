package com.intellij.httpClient.http.request.psi.impl

import com.intellij.httpClient.RestClientIcons
import com.intellij.httpClient.http.request.psi.HttpRequestPsiDistributionDetailsService
import com.intellij.lang.Language
import javax.swing.Icon

/**
 * The distribution's part of the request language: the file type icon, and JavaScript embedded in handler scripts
 * where the IDE has that language.
 */
class HttpRequestPsiDistributionDetailsServiceImpl : HttpRequestPsiDistributionDetailsService {
  override fun getFileTypeIcon(): Icon = RestClientIcons.Http_requests_filetype

  override val isEmbeddedContentTypeExist: Boolean
    get() = Language.findLanguageByID("JavaScript") != null
}
