package com.intellij.httpClient.http.request.run.config

/**
 * The run configuration of `.http` requests; its [Settings] are what a run of its requests is given.
 */
abstract class HttpRequestRunConfiguration {
  /** The settings a request runs with; the stand-in host has none beyond the defaults. */
  open class Settings : HttpRequestExecutionSettings
}
