package com.intellij.httpClient.http.request.run.rhino

import org.mozilla.javascript.Context
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** The Rhino context that scripts of a coroutine run with ([jsContext]). */
class JSContextElement(val jsContext: Context) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<JSContextElement>
}
