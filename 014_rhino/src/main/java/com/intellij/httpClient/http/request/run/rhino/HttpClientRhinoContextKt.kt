@file:JvmName("HttpClientRhinoContextKt")

package com.intellij.httpClient.http.request.run.rhino

import kotlin.coroutines.coroutineContext
import org.mozilla.javascript.Context

/**
 * Works only inside a coroutine that includes asCoroutineContext(); otherwise error() throws
 * IllegalStateException.
 */
suspend fun jsContext(): Context {
  return coroutineContext[JSContextElement.Key]?.jsContext ?: error("No JSContext in the current current coroutine context. Pass `HttpClientRhinoContext` to coroutine context")
}
