/*
 * Renders a client request as read-only text in an embedded editor, hiding the values of private
 * environment variables behind folded {{name}} placeholders. The constructor builds and styles the
 * editor once, init fills it from a request, and dispose releases the editor. Variable ranges are
 * found by plain text search for each private value, then sorted and merged where they intersect,
 * and all of them are folded in one batch.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.editor.impl.EditorFactoryImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent

class HttpSingleRequestConsoleRequestTabHolder(val project: Project, substitutor: HttpRequestVariableSubstitutor) : Disposable {
  private val editor: EditorImpl
  val component: JComponent

  /**
   * Only the concrete substitutor exposes an environment; for any other substitutor this is null
   * and no text gets folded.
   */
  private val environment: HttpRequestEnvironment? =
    (substitutor as? HttpRequestVariableSubstitutorImpl)?.environment

  init {
    val highlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(project, HttpRequestFileType)
    editor = (EditorFactory.getInstance() as EditorFactoryImpl).createDocument(true).let {
      EditorFactory.getInstance().createEditor(it) as EditorImpl
    }.also { editorImpl ->
      editorImpl.settings.apply {
        isLineNumbersShown = false
        isGutterIconsShown = false
        isShowIntentionBulb = false
        isCaretInsideTabs = false
      }
      editorImpl.setCaretEnabled(false)
      editorImpl.isViewer = true
      editorImpl.setBorder(null)
      editorImpl.highlighter = highlighter
    }

    component = BorderLayoutPanel().addToCenter(editor.component)
  }

  fun init(request: CommonClientRequest) {
    // The converter is chosen from the method, a false flag and the scheme; if none matches, or
    // the rendered form is empty, the editor is left unchanged.
    RequestExecutionSupport.All.forContext(RequestContext(request.httpMethod.orEmpty(), false, request.scheme))?.let { requestExecutionSupport ->
      val presentableForm = requestExecutionSupport.requestConverter.toExternalForm(request, dumper = null)
      if (StringUtil.isEmpty(presentableForm)) return
      editor.document.replaceText(presentableForm, editor.document.modificationStamp + 1L)

      environment?.let {
        val ranges = collectVariablesRanges(it, presentableForm)

        editor.foldingModel.runBatchFoldingOperation {
          ranges.forEach { (range, text) ->
            editor.foldingModel.addFoldRegion(range.startOffset, range.endOffset, "{{$text}}")?.apply {
              isExpanded = false
            }
          }
        }
      }
    }

  }

  private fun collectVariablesRanges(environment: HttpRequestEnvironment, presentableForm: String): List<Pair<TextRange, String>> {
    var list = mutableListOf<Pair<TextRange, String>>()

    environment.allVariables.forEach {
      if (it.isPrivate && it.value.isNotBlank()) {
        var startIndex = 0
        do {
          // Occurrences are found left to right without overlap: the value "ab" in "abab" gives
          // [0,2) and [2,4).
          startIndex = presentableForm.indexOf(string = it.value, startIndex = startIndex)

          if (startIndex != -1) {
            list.add(Pair(TextRange.create(startIndex, startIndex + it.value.length), it.name))
            startIndex += it.value.length
          }
        } while (startIndex != -1)
      }
    }

    if (list.size > 1) {
      // Sorting by start offset lets the merge below compare each range only with the last merged
      // one.
      list.sortBy { p -> p.first.startOffset }
    }

    val compressed = mutableListOf<Pair<TextRange, MutableSet<String>>>()
    list.forEach { value ->
      compressed.lastOrNull()?.let {
        // For example, A at [0,3) and B at [1,4) intersect and become [0,4) labelled "A, B"; the
        // set drops a repeated name.
        if (it.first.intersects(value.first)) {
          it.second.add(value.second)
          val newRange = it.first.union(value.first)
          compressed.removeLast()
          compressed.add(Pair(newRange, it.second))
          return@forEach
        }
      }
      compressed.add(Pair(value.first, mutableSetOf(value.second)))
    }

    return compressed.map { p -> Pair(p.first, p.second.joinToString { name -> name }) }
  }

  override fun dispose() {
    EditorFactory.getInstance().releaseEditor(editor)
  }
}
