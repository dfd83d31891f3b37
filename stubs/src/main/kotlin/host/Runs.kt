// Stand-in for the host IDE: keeps the processes started by runs (ProcessHandler.startNotify), so the launcher can
// wait until every run it started has ended.
package host

import com.intellij.execution.process.ProcessHandler
import java.util.concurrent.CopyOnWriteArrayList

object Runs {
  private val started = CopyOnWriteArrayList<ProcessHandler>()

  fun started(handler: ProcessHandler) {
    started += handler
  }

  /** Waits until every started process has terminated; false if one is still running after [timeoutMillis]. */
  fun awaitAll(timeoutMillis: Long): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMillis
    for (handler in started) {
      if (!handler.waitFor(maxOf(0, deadline - System.currentTimeMillis()))) return false
    }
    started.clear()
    return true
  }

  /** Stops the runs still going, as the Stop button does. */
  fun stopAll() {
    for (handler in started) {
      if (handler.isProcessTerminated) continue
      handler.putUserData(ProcessHandler.TERMINATION_REQUESTED, true)
      handler.destroyProcess()
    }
  }
}
