package com.intellij.httpClient.http.request.environment

import com.intellij.psi.PsiElement

/** A value read from an environment file, with the element it was read from. */
data class PsiData<T>(val data: T, val psi: PsiElement)

/** A property of an environment section: its name, the JSON value types it may have, and the error for another. */
class ConfigurationProperty<T : com.intellij.json.psi.JsonValue>(
  val propertyName: String,
  val valueTypes: List<Class<out T>>,
  val errorDescription: String,
)
