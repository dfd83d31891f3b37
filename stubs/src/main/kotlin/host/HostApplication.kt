// Stand-in for the host IDE: the application. Read and write actions run inline under one lock;
// invokeLater runs on the stand-in's single EDT thread; pooled work runs on a thread pool, its exceptions logged.
package host

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.UserDataHolderBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

object HostApplication : UserDataHolderBase(), Application {
  private val lock = ReentrantReadWriteLock()

  @Volatile
  private var edtThread: Thread? = null

  val edt: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
    Thread(runnable, "EDT").also { it.isDaemon = true; edtThread = it }
  }

  val pool: ExecutorService = Executors.newCachedThreadPool { runnable -> Thread(runnable, "pool").also { it.isDaemon = true } }

  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + pool.asCoroutineDispatcher())

  private val pending = java.util.concurrent.CopyOnWriteArrayList<Future<*>>()

  /** Keeps background work a command started (non-blocking read actions), so the launcher can wait for it. */
  fun track(task: Future<*>) {
    pending += task
  }

  /** Waits until the background work started so far has ended; a failure is printed to standard error. */
  fun awaitPending() {
    for (task in pending) {
      try {
        task.get()
      }
      catch (e: java.util.concurrent.ExecutionException) {
        e.cause?.printStackTrace()
      }
      pending -= task
    }
  }

  override fun <T> getService(serviceClass: Class<T>): T? = Descriptor.applicationService(serviceClass)

  override fun runReadAction(action: Runnable) = lock.read { action.run() }

  override fun <T> runReadAction(computation: Computable<T>): T = lock.read { computation.compute() }

  override fun runWriteAction(action: Runnable) = lock.write { action.run() }

  override fun <T> runWriteAction(computation: Computable<T>): T = lock.write { computation.compute() }

  override fun invokeLater(runnable: Runnable) {
    edt.execute(runnable)
  }

  override fun invokeLater(runnable: Runnable, state: ModalityState) = invokeLater(runnable)

  override fun invokeAndWait(runnable: Runnable) {
    if (isDispatchThread()) runnable.run() else edt.submit(runnable).get()
  }

  override fun isDispatchThread(): Boolean = Thread.currentThread() === edtThread

  override fun isUnitTestMode(): Boolean = false

  override fun isHeadlessEnvironment(): Boolean = true

  override fun executeOnPooledThread(action: Runnable): Future<*> = pool.submit {
    try {
      action.run()
    }
    catch (e: Throwable) {
      Logger.getInstance(HostApplication::class.java).error(e)
      throw e
    }
  }

  override fun dispose() {
  }
}
