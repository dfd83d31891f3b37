/*
 * Builds a read-only editor that shows a request in the text form produced by the request
 * converter for its method and scheme. It then folds each occurrence of a private environment
 * variable's value so the value is displayed as {{name}}. The constructor creates the editor and
 * its panel, init fills the document and adds the folds, and dispose releases the editor. The
 * environment is taken only when the substitutor is HttpRequestVariableSubstitutorImpl; otherwise
 * the text is shown without folds.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.impl.EditorFactoryImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent

/**
 * Encapsulates the logic of working with the 'Request' tab.
 */
internal class HttpSingleRequestConsoleRequestTabHolder(val project: Project,
                                                        substitutor: HttpRequestVariableSubstitutor) : Disposable {
  val component: JComponent
  private val editor: EditorImpl
  private val environment: HttpRequestEnvironment?

  init {
    val document = (EditorFactory.getInstance() as EditorFactoryImpl).createDocument(true)
    val highlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(project, HttpRequestFileType.INSTANCE)

    this.editor = EditorFactory.getInstance().createEditor(document) as EditorImpl
    // Gutter, caret and intention features are turned off and viewer mode is set, so the tab only
    // displays text.
    editor.settings.isLineNumbersShown = false
    editor.settings.isGutterIconsShown = false
    editor.settings.isShowIntentionBulb = false
    editor.settings.isCaretInsideTabs = false
    editor.isCaretEnabled = false
    editor.isViewer = true
    editor.border = null
    // Uses the HTTP request file type's highlighter, so the converted text is coloured like a
    // request file.
    editor.highlighter = highlighter
    this.component = BorderLayoutPanel().addToCenter(editor.component)
    this.environment = (substitutor as? HttpRequestVariableSubstitutorImpl)?.environment
  }

  fun init(request: CommonClientRequest) {
    // A null method becomes an empty string; if no support exists for this method and scheme, the
    // editor stays empty.
    val requestExecutionSupport = RequestExecutionSupport.All.forContext(RequestContext(StringUtil.notNullize(request.httpMethod),
                                                                                        false,
                                                                                        request.scheme)) ?: return
    val presentableForm = requestExecutionSupport.requestConverter.toExternalForm(request, null)
    if (StringUtil.isEmpty(presentableForm)) return

    // The new text gets a modification stamp one above the document's current stamp.
    editor.document.replaceText(presentableForm, editor.document.modificationStamp + 1)

    if (environment == null) return
    val variables = collectVariablesRanges(environment, presentableForm)

    // All regions are added in one batch, so the folding model is updated once.
    editor.foldingModel.runBatchFoldingOperation {
      for (variable in variables) {
        // The placeholder carries every variable name merged into the range, for example {{token,
        // key}}; if addFoldRegion returns null, that range stays unfolded.
        val foldRegion = editor.foldingModel.addFoldRegion(variable.first.startOffset, variable.first.endOffset, "{{${variable.second}}}")
                         ?: continue
        // Collapsing makes the placeholder appear in place of the private value.
        foldRegion.isExpanded = false
      }
    }
  }

  /**
   * Returns each text range where a private value occurs, with the names of its variables. Sorting
   * and merging make the ranges disjoint, so each range can become one fold region.
   */
  private fun collectVariablesRanges(environment: HttpRequestEnvironment,
                                     presentableForm: String): List<Pair<TextRange, String>> {
    val variables = ArrayList<Pair<TextRange, String>>()

    for (variable in environment.allVariables) {
      if (!variable.isPrivate) continue
      // Blank values are skipped because indexOf of an empty string matches at the start index,
      // which would never advance past zero.
      if (variable.value.isBlank()) continue

      var index = 0

      do {
        // The search restarts just past the previous match, so matches of one value never overlap;
        // for example, "ab" in "abab" gives 0..2 and 2..4.
        index = presentableForm.indexOf(variable.value, index)

        if (index != -1) {
          variables.add(TextRange.create(index, index + variable.value.length) to variable.name)
          index += variable.value.length
        }

      }
      while (index != -1)
    }

    // With ranges sorted by start, each range only needs to be compared with the last merged one.
    variables.sortBy { it.first.startOffset }

    // Overlapping ranges are merged into one range carrying all their variable names
    val collapsedVariables = ArrayList<Pair<TextRange, MutableSet<String>>>()

    for (variable in variables) {
      val lastMerged = collapsedVariables.lastOrNull()
      // Example: token at 5..10 and key at 8..12 merge into 5..12 with names {token, key}; a range
      // inside 5..12 leaves it unchanged.
      if (lastMerged != null && lastMerged.first.intersects(variable.first)) {
        // Because the names are a set, the same variable matched twice in one merged range is
        // listed once.
        lastMerged.second += variable.second
        val mergedRangeAndNames = lastMerged.first.union(variable.first) to lastMerged.second
        // Pairs are immutable, so the last entry is replaced by a pair holding the widened range.
        collapsedVariables.removeLast()
        collapsedVariables += mergedRangeAndNames
        continue
      }

      collapsedVariables += variable.first to mutableSetOf(variable.second)
    }

    // joinToString uses ", " by default, giving "token, key".
    return collapsedVariables.map { it.first to it.second.joinToString { name -> name } }
  }

  override fun dispose() {
    // The editor came from EditorFactory and must be released through it once this tab is
    // disposed.
    EditorFactory.getInstance().releaseEditor(editor)
  }
}
