package com.intellij.httpClient.execution.common

import java.nio.file.Path

interface CommonClientRequest {
  val httpMethod: String?
  val URL: String?
  val scheme: String?
    get() = URL
      ?.indexOf("://")
      ?.takeIf { it != -1 }
      ?.let { URL?.substring(0, it) }

  val textToSend: String?

  val outputFilePath: OutputFilePath?
    get() = null

  data class OutputFilePath(
    val path: Path,
    val isForce: Boolean,
    val isDirectory: Boolean
  )
}
