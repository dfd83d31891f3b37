package com.intellij.httpClient.http.request.run.config

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.SmartPsiElementPointer

/**
 * The run configuration of `.http` requests: the run of [requestPointer] (null when it runs no single request) under
 * [name]; its [Settings] are what a run of its requests is given.
 */
class HttpRequestRunConfiguration(
  private val name: String,
  val requestPointer: SmartPsiElementPointer<HttpRequest>?,
  val settings: Settings,
) : RunConfiguration {
  override fun getName(): String = name

  /** The settings a request runs with. */
  open class Settings {
    /** What the configuration runs; the Run icon of a request runs that one request. */
    var runType: HttpRequestRunType = HttpRequestRunType.SINGLE_REQUEST

    /** The `presentableName` of the debugger a debug run uses; empty takes the first one installed. */
    var debugger: String = ""
  }
}

/** The kinds of run a [HttpRequestRunConfiguration] makes. */
enum class HttpRequestRunType {
  /** The run of one request of a file. */
  SINGLE_REQUEST,
}
