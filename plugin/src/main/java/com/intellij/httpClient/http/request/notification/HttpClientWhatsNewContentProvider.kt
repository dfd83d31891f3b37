package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * What is new in the HTTP client, as a plug-in tells it (`com.intellij.httpClient.whatsNewContentProvider`): a
 * [heading], the requests of the what's-new file, and the files those requests need beside it.
 */
interface HttpClientWhatsNewContentProvider {
  val heading: String
  val content: String
  val additionalFiles: List<AdditionalFile>

  /** A file written at [subPath] of the what's-new file's folder. */
  class AdditionalFile(val subPath: String, val content: String)
}

internal val EP_NAME: ExtensionPointName<HttpClientWhatsNewContentProvider> =
  ExtensionPointName.create("com.intellij.httpClient.whatsNewContentProvider")

internal val LOG: Logger = Logger.getInstance(HttpClientWhatsNewContentService::class.java)

internal const val WHATS_NEW_FILE_NAME = "whats-new.http"

/** The text of the what's-new file: each provider's heading as a comment, then its requests. */
internal fun getWhatsNewFileContent(): String = EP_NAME.extensionList.joinToString("\n\n") { "# ${it.heading}\n\n${it.content}\n" }

/** Whether there is something new to show: a provider, and the file written from it. */
internal fun hasWhatsNewFile(): Boolean =
  EP_NAME.extensionList.isNotEmpty() && HttpClientWhatsNewContentService.getInstance().getWhatsNewFile() != null
