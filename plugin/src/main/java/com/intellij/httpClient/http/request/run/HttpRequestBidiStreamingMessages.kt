/*
 * Turns a request body's group of client messages into an ordered stream of parts, where a part
 * marked to wait is held back until a server message has been reported. createFromBody reads the
 * raw text and wait flag of each message, and its iterable makes a fresh LinearMessages for every
 * iteration. startStreaming wraps that iterator so each part's text gets variables substituted
 * when read. Callers must pass server messages through consumeServerMessage, because hasNext
 * returns false both when parts run out and when the next part is blocked.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestBody
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.openapi.project.Project
import com.intellij.util.containers.PeekableIteratorWrapper
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class HttpRequestBidiStreamingMessages private constructor(
  private val parts: ClientMessagesIterable,
  private val project: Project,
  private val substitutor: HttpRequestVariableSubstitutor,
) {

  interface ClientMessagesIterable : Iterable<RawMessagePart> {
    override fun iterator(): ClientMessagesIterator<RawMessagePart>
  }

  interface ClientMessagesIterator<T> : Iterator<T> {
    fun consumeServerMessage(message: String?)
  }

  class RawMessagePart(val sourceText: String, val type: PartType)

  enum class PartType {
    Immediate,
    WaitForServer,
  }

  /**
   * Each call starts a new pass through parts.iterator(). Server messages are forwarded to that
   * inner iterator so its blocking rule sees them.
   */
  fun startStreaming(): ClientMessagesIterator<MessagePart> {
    return object : ClientMessagesIterator<MessagePart> {
      private val iterator: ClientMessagesIterator<RawMessagePart>


      override fun consumeServerMessage(message: String?) {
        iterator.consumeServerMessage(message)
      }

      override fun hasNext(): Boolean {
        return iterator.hasNext()
      }

      override fun next(): MessagePart {
        return MessagePart(iterator.next())
      }

      init {
        this.iterator = parts.iterator()
      }
    }
  }

  inner class MessagePart(private val rawMessagePart: RawMessagePart) {
    /**
     * fillVariables runs again on every read, so repeated reads redo the substitution.
     */
    val text: String
      get() = HttpRequestPsiConverter.fillVariables(rawMessagePart.sourceText, substitutor, project, null)
  }

  class LinearMessages(parts: Iterable<RawMessagePart>) : ClientMessagesIterator<RawMessagePart> {
    private val iterator: PeekableIteratorWrapper<RawMessagePart> = PeekableIteratorWrapper(parts.iterator())
    /**
     * This is a single flag, not a count, and taking any part clears it. With parts [Immediate,
     * WaitForServer], a server message that arrives before the first next() is used up by the
     * Immediate part, and the waiting part stays blocked until another message arrives.
     */
    private var hasServerMessage: Boolean = false

    override fun consumeServerMessage(message: String?) {
      hasServerMessage = true
    }

    override fun hasNext(): Boolean {
      if (!iterator.hasNext()) {
        return false
      }
      // a part marked to wait for the server stays blocked until a server message arrives
      if (iterator.peek().type == PartType.WaitForServer) {
        return hasServerMessage
      }
      else {
        return true
      }
    }

    override fun next(): RawMessagePart {
      // This throws IllegalArgumentException when the next part is blocked or none remain.
      require(hasNext())
      if (hasServerMessage) {
        hasServerMessage = false
      }
      return iterator.next()
    }
  }

  companion object {
    fun createFromBody(body: HttpRequestBody?, substitutor: HttpRequestVariableSubstitutor): HttpRequestBidiStreamingMessages? {
      // Bodies that are not a message group give no streaming messages.
      if (body !is HttpRequestMessagesGroup) {
        return null
      }

      val requestMessageList = body.requestMessageList
      val parts = requestMessageList.filterIsInstance<HttpMessageBody>().map {
        val sourceText = it.contentRange.substring(it.text)
        // A part waits only when its separator carries a wait-server option. A missing separator
        // counts as Immediate.
        RawMessagePart(sourceText, if (it.requestMessageSeparator?.waitServerOption == null) PartType.Immediate else PartType.WaitForServer)
      }
      // The parts list is built once and shared, while each iterator() call gets its own
      // LinearMessages and therefore its own server flag.
      val clientMessagesIterable = object : ClientMessagesIterable {
        override fun iterator(): ClientMessagesIterator<RawMessagePart> {
          return LinearMessages(parts)
        }
      }
      return HttpRequestBidiStreamingMessages(
        clientMessagesIterable,
        body.project,
        substitutor,
      )
    }

    /**
     * Lets callers supply their own iterator and its own rule for when parts become available.
     */
    fun createFromCustomIterable(
      project: Project,
      substitutor: HttpRequestVariableSubstitutor,
      customIterable: ClientMessagesIterable)
    : HttpRequestBidiStreamingMessages {
      return HttpRequestBidiStreamingMessages(customIterable, project, substitutor)
    }
  }
}
