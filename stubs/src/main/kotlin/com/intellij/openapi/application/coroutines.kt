// Stand-in for the host IDE API: coroutine helpers of the application — the EDT dispatcher (the stand-in's
// single EDT thread) and suspending read and write actions (run inline under the lock).
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

private object EdtDispatcher : CoroutineDispatcher() {
  override fun isDispatchNeeded(context: CoroutineContext): Boolean = !ApplicationManager.getApplication().isDispatchThread

  override fun dispatch(context: CoroutineContext, block: Runnable) {
    ApplicationManager.getApplication().invokeLater(block)
  }
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher
  get() = EdtDispatcher

suspend fun <T> readAction(action: () -> T): T =
  ApplicationManager.getApplication().runReadAction(Computable { action() })

suspend fun <T> writeAction(action: () -> T): T =
  ApplicationManager.getApplication().runWriteAction(Computable { action() })

/** Runs [action] later on the EDT. */
fun invokeLater(action: () -> Unit) = ApplicationManager.getApplication().invokeLater { action() }
