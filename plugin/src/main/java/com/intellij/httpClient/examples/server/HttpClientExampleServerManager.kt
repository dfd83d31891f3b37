/*
 * Application service that records request timestamps and builds the address of the examples
 * endpoint on the IDE's built-in server. scheduleRequest queues the current time, and
 * isRequestScheduled consumes queued times, oldest first.
 */
package com.intellij.httpClient.examples.server

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import org.jetbrains.ide.BuiltInServerManager
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.ConcurrentLinkedDeque

@Service
class HttpClientExampleServerManager {
  private val serverRequests = ConcurrentLinkedDeque<LocalDateTime>()

  /**
   * Drops entries older than five seconds and also removes the first fresh one it finds, so one
   * scheduled request answers true exactly once.
   */
  fun isRequestScheduled(): Boolean {
    val currentRequestTime = LocalDateTime.now()
    while (true) {
      val first = serverRequests.peekFirst()
      first?.let { serverRequests.remove(it) }

      val outdated = first != null && first.plus(REQUEST_LIFE_TIME) < currentRequestTime

      if (!outdated) {
        return first != null
      }
    }
  }

  fun scheduleRequest() {
    serverRequests.offer(LocalDateTime.now())
  }

  companion object {
    private val REQUEST_LIFE_TIME = Duration.ofSeconds(5)

    const val EXAMPLES_PREFIX: String = "/http-client/examples"

    @JvmStatic
    fun getInstance(): HttpClientExampleServerManager {
      return service<HttpClientExampleServerManager>()
    }

    @JvmStatic
    val exampleServerAddress get() = "localhost:${BuiltInServerManager.getInstance().port}$EXAMPLES_PREFIX"

    @JvmStatic
    fun hideExampleServerAddress(url: String): String {
      // Every occurrence of "localhost:<port>/http-client/examples" becomes the {{$exampleServer}}
      // placeholder.
      return url.replace(exampleServerAddress, "{{\$exampleServer}}")
    }
  }
}
