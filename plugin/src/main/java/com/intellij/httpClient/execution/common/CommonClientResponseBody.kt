/*
 * Models a response body as one of four shapes: empty, complete text, binary content that arrives
 * asynchronously, or a stream of text messages. Each shape reports a length: 0, the string length,
 * the received byte count once the deferred content completes (otherwise the declared size or
 * Int.MAX_VALUE), or -1 for streams. A connection disposable can be attached after construction
 * through withConnectionDisposable, which returns the same instance for chaining. Binary downloads
 * publish progress through a StateFlow of DownloadingStatus, where InProgress accumulates deltas
 * and finish() turns it into Final.
 */
package com.intellij.httpClient.execution.common

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking

sealed class CommonClientResponseBody(val fileHint: CommonClientBodyFileHint?) {
  var connectionDisposable: Disposable? = null

  abstract val length: Int

  class Empty @JvmOverloads constructor(fileHint: CommonClientBodyFileHint? = null) : CommonClientResponseBody(fileHint) {
    override val length: Int get() = 0
  }

  class Text @JvmOverloads constructor(val content: String, fileHint: CommonClientBodyFileHint? = null) : CommonClientResponseBody(fileHint) {
    override val length: Int get() = content.length
  }

  class Binary @JvmOverloads constructor(
    val contentDescriptor: ContentDescriptor,
    val declaredSize: Long?,
    fileHint: CommonClientBodyFileHint? = null,
  ) : CommonClientResponseBody(fileHint) {
    override val length: Int
      get() = if (contentDescriptor.content.isCompleted) {
        // Blocking here does not wait in practice, because this branch runs only after isCompleted
        // is true, so await returns the finished value at once.
        runBlocking {
          contentDescriptor.content.await().size
        }
      } else {
        // While the download is still running, the server-declared size stands in, and an unknown
        // size falls back to Int.MAX_VALUE.
        declaredSize?.toInt() ?: Int.MAX_VALUE
      }

    data class ContentDescriptor(val content: Deferred<Content>, val bytesReceived: StateFlow<DownloadingStatus>)

    interface Content {
      val size: Int

      suspend fun writeToFile(virtualFile: VirtualFile)

      val fileWithContent: VirtualFile

      val downloadingTime: Long
    }

    sealed class DownloadingStatus(val value: Long) {
      abstract operator fun plus(delta: Long): DownloadingStatus
      abstract fun finish(): DownloadingStatus

      class Final(value: Long) : DownloadingStatus(value) {
        /**
         * A finished count ignores further deltas, so Final(10) + 5 stays at 10, while
         * InProgress(10) + 5 gives InProgress(15).
         */
        override fun plus(delta: Long): Final = this
        override fun finish(): DownloadingStatus = this
      }
      class InProgress(value: Long) : DownloadingStatus(value) {
        override fun plus(delta: Long): DownloadingStatus = InProgress(value + delta)
        override fun finish(): DownloadingStatus = Final(this.value)
      }
    }
  }

  class TextStream(
    val content: Flow<Message>,
    fileHint: CommonClientBodyFileHint?,
    val clientMessagesStream: ClientMessagesStream? = null
  ) : CommonClientResponseBody(fileHint) {
    override val length: Int get() = -1

    sealed interface Message {
      sealed class Content(val value: String) : Message {
        internal val synchronizer: BidiMessagesSynchronizer = BidiMessagesSynchronizer()

        class Complete(value: String) : Content(value)
        class Chunk(value: String) : Content(value)
      }

      sealed interface ConnectionClosed : Message {
        object End : ConnectionClosed

        class WithError(val cause: Throwable) : ConnectionClosed
      }
    }

    data class ClientMessagesStream(
      @param:NlsSafe val presentableName: String,
      val stream: MutableSharedFlow<ClientMessage>
    ) {
      class ClientMessage(val text: String, val alreadySent: Boolean = false, sentAfter: Message.Content? = null) {
        /**
         * A message that must follow a given received content takes a waiter from that content's
         * synchronizer; without sentAfter it has no waiter.
         */
        internal val synchronizerWaiter: BidiMessagesSynchronizer.Waiter? = sentAfter?.let { sentAfter.synchronizer.waiter() }
      }
    }
  }

  fun withConnectionDisposable(disposable: Disposable): CommonClientResponseBody =
    apply { this.connectionDisposable = disposable }
}
