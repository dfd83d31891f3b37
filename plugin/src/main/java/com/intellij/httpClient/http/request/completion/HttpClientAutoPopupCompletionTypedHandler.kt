/*
 * Opens the member completion popup in HTTP request files when '=' is typed after whitespace that
 * follows message text. It checks the highlighter token just before the caret and walks back over
 * whitespace characters in the document. It then checks the token at the first non-whitespace
 * position. Other file types and other characters fall through to the default handling.
 */
package com.intellij.httpClient.http.request.completion

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.TokenType
import kotlin.math.max

internal class HttpClientAutoPopupCompletionTypedHandler : TypedHandlerDelegate() {
  override fun checkAutoPopup(charTyped: Char, project: Project, editor: Editor, file: PsiFile): Result {
    if (file !is HttpRequestPsiFile) return Result.CONTINUE
    // show member lookup when '=' is typed after whitespace that follows message text
    if (charTyped == '=') {
      val caretModel = editor.caretModel
      val currentOffset = caretModel.offset
      // Looks at the character before the caret; max keeps the offset at 0 when the caret is at
      // the document start.
      val offset = max(currentOffset - 1, 0)
      val iterator = editor.highlighter.createIterator(offset)
      if (iterator.tokenType == TokenType.WHITE_SPACE) {
        val text = editor.document.charsSequence
        // Scans backwards from offset to 0 and keeps the first non-whitespace position. For
        // example, with text "abc  " and offset 4, positions 4 and 3 are spaces, so the result is
        // 2. The result is null when everything back to the start is whitespace, and then no popup
        // is shown.
        val nonWhiteSpaceOffset = (offset downTo 0).dropWhile {
          text[it].isWhitespace()
        }.firstOrNull()

        if (nonWhiteSpaceOffset != null) {
          val newIterator = editor.highlighter.createIterator(nonWhiteSpaceOffset)
          if (newIterator.tokenType == HttpRequestElementTypes.MESSAGE_TEXT) {
            AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, null)
          }
        }
      }
    }
    // The default result is returned even after the popup has been scheduled.
    return super.checkAutoPopup(charTyped, project, editor, file)
  }
}
