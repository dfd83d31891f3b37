package com.intellij.httpClient.executor.util.json

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** Reads JSON text the run gets (a token response, for instance) into a small read-only model. */
interface HttpClientJsonService {
  /** The JSON file of [source]; null when it cannot be read as JSON. */
  fun parseJson(source: String): JsonFile?

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpClientJsonService = project.service()
  }
}

interface JsonFile {
  /** The object at the top of the file; null when the top is no object. */
  val topLevelObject: JsonObject?
}

/** A JSON value, as written. */
interface JsonValue {
  val text: String
}

interface JsonObject : JsonValue {
  fun findProperty(name: String): JsonProperty?
}

interface JsonProperty {
  val value: JsonValue?
}

interface JsonStringLiteral : JsonValue {
  /** The string without its quotes. */
  val value: String
}
