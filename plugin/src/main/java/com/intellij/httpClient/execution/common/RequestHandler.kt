package com.intellij.httpClient.execution.common

/**
 * Runs a converted request of one execution support and returns its response. A handler that works
 * in coroutines implements [Suspending] and is called through executeSuspend; the others are called
 * blocking on the IO dispatcher.
 */
interface RequestHandler<T : CommonClientRequest> {
  /** Called before the request is sent; does nothing unless a handler needs a set-up step. */
  fun prepareExecutionEnvironment(request: T, runContext: RunContext) {}

  fun execute(request: T, runContext: RunContext): CommonClientResponse

  interface Suspending<T : CommonClientRequest> : RequestHandler<T> {
    suspend fun executeSuspend(request: T, runContext: RunContext): CommonClientResponse
  }
}
