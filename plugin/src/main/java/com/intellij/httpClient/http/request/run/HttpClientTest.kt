package com.intellij.httpClient.http.request.run

/**
 * One `client.test(name, function)` of a response handler script, run after the script and reported in the test view.
 */
interface HttpClientTest {
  val name: String

  /** Runs the test; a failed assertion or an error ends it with an exception whose message the test view shows. */
  suspend fun run()

  /** Where the test is written, for the test view to go to; null when unknown. */
  fun getLocationHint(): String?
}
