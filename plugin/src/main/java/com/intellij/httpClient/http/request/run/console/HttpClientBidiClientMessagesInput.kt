/*
 * Sends each non-blank line typed under a stream's output as a client message, records it in the
 * project's input history, and clears the field. The history view comes from the project's shared
 * history, and dispose releases it.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream
import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInputHistory.EntryLanguage
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.JComponent
import javax.swing.JTextField

/**
 * The line below a stream's output where messages to the server are typed: Enter sends the line on [stream] and
 * keeps it in the project's input history; Up and Down go through that history.
 */
internal class HttpClientBidiClientMessagesInput(project: Project, private val stream: ClientMessagesStream) : HttpResponseConsoleBottomComponent {
  /**
   * This view is disposed together with the input.
   */
  private val history = HttpClientBidiClientMessagesInputHistory.getInstance(project).observeHistory()

  private val textField = JTextField().apply {
    name = stream.presentableName
    addActionListener { send() }
    addKeyListener(object : KeyAdapter() {
      override fun keyPressed(e: KeyEvent) {
        when (e.keyCode) {
          // A null from movePrevious leaves the field unchanged, while a null from moveNext
          // empties it.
          KeyEvent.VK_UP -> history.movePrevious()?.let { text = it.text }
          KeyEvent.VK_DOWN -> text = history.moveNext()?.text.orEmpty()
        }
      }
    })
  }

  override val component: JComponent
    get() = textField

  private fun send() {
    // A blank line is neither sent nor kept in the history.
    val text = textField.text.takeIf { it.isNotBlank() } ?: return
    stream.stream.tryEmit(ClientMessagesStream.ClientMessage(text))
    history.addToTop(text, languageOf(text))
    textField.text = ""
  }

  override fun dispose() {
    Disposer.dispose(history)
  }

  private companion object {
    /**
     * The language is chosen by the first non-space character: `{` or `[` gives JSON, `<html` in
     * any case gives HTML (so "  <HTML>" is HTML), any other `<` gives XML (so "<a/>" is XML), and
     * anything else is TEXT.
     */
    fun languageOf(text: String): EntryLanguage = when (text.trimStart().firstOrNull()) {
      '{', '[' -> EntryLanguage.JSON
      '<' -> if (text.trimStart().startsWith("<html", ignoreCase = true)) EntryLanguage.HTML else EntryLanguage.XML
      else -> EntryLanguage.TEXT
    }
  }
}
