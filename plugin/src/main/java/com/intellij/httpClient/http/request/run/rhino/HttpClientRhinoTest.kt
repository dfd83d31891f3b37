/*
 * Runs one test function on the single-thread dispatcher of a shared `HttpClientRhinoContext`.
 * Each run gets a fresh set of standard objects as its scope. Rhino errors go to the inherited
 * handler helper along with the source URL, offset and loaded modules. The run time is logged at
 * debug level.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.httpClient.http.request.run.HttpClientTest
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.ArrayUtil
import kotlinx.coroutines.withContext
import org.mozilla.javascript.Function
import org.mozilla.javascript.RhinoException

class HttpClientRhinoTest(
  override val name: String,
  private val myFunction: Function,
  private val myContext: HttpClientRhinoContext,
  private val mySourceFileUrl: String?,
  private val myCreationLineNumber: Int,
  private val myLineOffset: Int,
  private val loadedModules: Set<String>,
) : HttpClientRhinoHandler(), HttpClientTest {

  override suspend fun run() {
    val startTimeStamp = System.currentTimeMillis()
    try {
      try {
        // This puts the `JSContextElement` into the coroutine context so `jsContext()` can find
        // it. It also moves the call onto the executor thread that created the Context.
        withContext(myContext.asCoroutineContext()) {
          val rhino = jsContext()
          val scope = rhino.initStandardObjects()
          myFunction.call(rhino, scope, scope, ArrayUtil.EMPTY_OBJECT_ARRAY)
        }
      }
      catch (e: RhinoException) {
        throwRhinoExceptionWithCorrectPath(e, mySourceFileUrl, myLineOffset, loadedModules)
      }
    }
    finally {
      if (LOG.isDebugEnabled) LOG.debug("Finished Rhino execution in ${System.currentTimeMillis() - startTimeStamp}ms")
    }
  }

  override fun getLocationHint(): String? {
    if (myCreationLineNumber < 1 || mySourceFileUrl == null) return null
    return HttpRequestExecutionHelperService.getInstance()?.getTestLocationHint(mySourceFileUrl, myCreationLineNumber - 1)
  }
}

internal val LOG: Logger = logger<HttpClientRhinoTest>()
