/*
 * Builds a new GraalVM context on each call and pairs it with the shared executor. Scripts in the
 * context can look up no host classes by name, can use any host object passed to them, and read
 * files only through JsContextFileSystem.
 */
package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsContext
import org.graalvm.polyglot.Context
import org.graalvm.polyglot.HostAccess
import org.graalvm.polyglot.io.IOAccess
import java.util.concurrent.ThreadPoolExecutor

internal class JsContextCreator(
  private val executor: ThreadPoolExecutor,
  private val handler: HttpClientGraalVmJsHandler
) {
  operator fun invoke(): HttpClientCommonJsContext<Context> {
    val context = Context.newBuilder()
      .allowHostClassLookup(HostClassLookupPredicate)
      .allowHostAccess(HostAccess.ALL)
      .allowIO(IOAccess.newBuilder().fileSystem(JsContextFileSystem(handler)).build())
      .build()

    return HttpClientCommonJsContext(context, executor)
  }
}
