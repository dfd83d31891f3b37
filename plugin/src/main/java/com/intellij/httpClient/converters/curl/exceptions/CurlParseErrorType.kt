package com.intellij.httpClient.converters.curl.exceptions

/**
 * Why a cURL command could not be read as a request. The conversions log records the constant's
 * lower-cased name.
 */
enum class CurlParseErrorType {
  /** The text does not start with `curl`. */
  NOT_A_CURL_COMMAND,
  /** A quote is opened and never closed. */
  UNCLOSED_QUOTE,
  /** An option that takes a value comes last, without its value. */
  MISSING_OPTION_VALUE,
  /** An option other than the ones a request can hold. */
  UNKNOWN_OPTION,
  /** A header without the `:` between its name and value. */
  INVALID_HEADER,
  /** No URL is given. */
  MISSING_URL,
  /** More than one URL is given. */
  MULTIPLE_URLS,
}
