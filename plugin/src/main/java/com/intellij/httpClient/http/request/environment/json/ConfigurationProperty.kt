package com.intellij.httpClient.http.request.environment.json

import com.intellij.json.psi.JsonValue
import org.jetbrains.annotations.Nls
import kotlin.reflect.KClass

/** A property of an environment section: its name, the error for a value of another type, and the JSON value types it may have. */
class ConfigurationProperty<T : JsonValue>(
  val propertyName: String,
  @Nls val errorDescription: String,
  vararg val valueTypes: KClass<out T>,
)
