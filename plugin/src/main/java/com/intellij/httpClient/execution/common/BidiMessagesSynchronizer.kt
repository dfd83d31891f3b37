package com.intellij.httpClient.execution.common

import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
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
    private val marked = AtomicBoolean(false)

    fun markMessageToAnswerProcessed() {
        // Only the first mark unlocks: a later one would release a waiter's hold, or an unlocked Mutex, which throws.
        if (marked.compareAndSet(false, true)) {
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
