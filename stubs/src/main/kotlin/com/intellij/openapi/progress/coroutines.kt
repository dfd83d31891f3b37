// Stand-in for the host IDE API: runs blocking code that checks a progress indicator from a coroutine; the
// indicator is cancelled when the coroutine is.
package com.intellij.openapi.progress

import kotlinx.coroutines.Job
import kotlin.coroutines.coroutineContext

suspend fun <T> coroutineToIndicator(action: () -> T): T {
  val indicator = EmptyProgressIndicator()
  val handle = coroutineContext[Job]?.invokeOnCompletion { if (it != null) indicator.cancel() }
  try {
    var result: Result<T>? = null
    ProgressManager.getInstance().runProcess({ result = runCatching(action) }, indicator)
    return result!!.getOrThrow()
  }
  finally {
    handle?.dispose()
  }
}
