package com.intellij.httpClient.converters.curl.exceptions

import com.intellij.httpClient.execution.RestClientBundle

/**
 * A cURL command that cannot be read; the message tells the user why, naming [detail] (the option
 * or argument at fault) where there is one.
 */
class CurlParseException(val errorType: CurlParseErrorType, detail: String = "")
  : Exception(RestClientBundle.message("http.client.curl.parse.error." + errorType.name.lowercase(), detail))
