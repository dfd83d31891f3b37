package com.intellij.httpClient.execution

/** The marks the user gave content types the plug-in does not know: how their bodies are shown. */
object HttpClientUsersMimeTypes {
  /** The user's mark of [mimeType]; none for a predefined type. */
  @JvmStatic
  fun usersMimeTypeMark(mimeType: String): HttpClientUserMimeTypeRegistry.MimeTypeMark? =
    if (HttpClientUserMimeTypeRegistry.isPredefinedMimeType(mimeType)) null else HttpClientUserMimeTypeRegistry.getInstance().mimeTypeMark(mimeType)
}

/** Content types whose bodies the plug-in knows how to show; the user cannot mark them. */
object MimeTypes {
  val PREDEFINED_MIME_VARIANTS: Set<String> = setOf(
    "application/json", "text/json", "application/xml", "text/xml", "text/html", "text/plain", "text/css", "text/csv",
    "application/javascript", "text/javascript", "application/x-www-form-urlencoded", "application/graphql", "application/x-ndjson",
    "application/pdf", "application/octet-stream", "image/png", "image/jpeg", "image/gif", "image/bmp", "image/svg+xml",
  )
}
