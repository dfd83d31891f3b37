package com.intellij.httpClient.execution.common

import java.time.Duration
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Lets a [Waiter] suspend until the message to answer has been processed, which is signalled by [markMessageToAnswerProcessed].
 * [Waiter.waitMessageToAnswerProcessing] returns `false` if the optional timeout elapses first.
 */
class BidiMessagesSynchronizer {
    /**
     * Starts locked so waiters suspend until the first mark; each waiter that acquires it releases
     * it again, so later waiters also pass.
     */
    private val mutex = Mutex(locked = true)

    fun markMessageToAnswerProcessed() {
        // Repeated marks are no-ops; unlocking an unlocked Mutex throws.
        if (mutex.isLocked) {
            mutex.unlock()
        }
    }

    fun waiter(): Waiter = Waiter()

    inner class Waiter {
        suspend fun waitMessageToAnswerProcessing(timeout: Duration? = null): Boolean =
            if (!mutex.isLocked)
                true
            else if (timeout == null)
                mutex.withLock { true }
            else
                withTimeoutOrNull(timeout.toMillis()) { mutex.withLock { } } != null
    }
}
