package com.intellij.httpClient.http.request.cookies

/**
 * The cookie jar file exists but cannot be read or written as a cookie jar.
 */
class CookieStorageInvalidFileException(message: String, cause: Throwable? = null) : Exception(message, cause)
