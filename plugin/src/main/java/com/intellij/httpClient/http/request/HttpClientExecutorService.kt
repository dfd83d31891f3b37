/*
 * Supplies one shared, bounded thread pool for HTTP client work and exposes it as a coroutine
 * dispatcher, so coroutine code and executor code draw on the same threads.
 */
package com.intellij.httpClient.http.request

import com.intellij.concurrency.JobSchedulerImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.ExecutorService
import kotlin.math.max
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import org.jetbrains.annotations.ApiStatus

@Service
@IntellijInternalApi
@ApiStatus.Internal
class HttpClientExecutorService {
  /**
   * Pool size is half the CPU cores, but never below one: 8 cores give 4 threads, and 1 core gives
   * 1 / 2 = 0, which is raised to 1.
   */
  private val executor: ExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor(
    "HTTP Client Thread Pool",
    max(1, JobSchedulerImpl.getCPUCoresCount() / 2)
  )

  /**
   * Built on the same executor, so coroutines on this dispatcher count against the pool's bound.
   */
  val dispatcher: CoroutineDispatcher = executor.asCoroutineDispatcher()

  companion object {
    @JvmStatic
    fun getInstance(): HttpClientExecutorService = service<HttpClientExecutorService>()
  }
}
