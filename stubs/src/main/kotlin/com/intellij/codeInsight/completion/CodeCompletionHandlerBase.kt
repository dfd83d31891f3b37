// Stand-in for the host IDE API: invoking code completion in an editor. The stand-in has no completion popup; it
// prints where completion was invoked (`[completion] OFFSET`).
package com.intellij.codeInsight.completion

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

enum class CompletionType { BASIC }

class CodeCompletionHandlerBase private constructor() {
  fun invokeCompletion(project: Project, editor: Editor) = println("[completion] ${editor.caretModel.offset}")

  companion object {
    @JvmStatic
    fun createHandler(completionType: CompletionType): CodeCompletionHandlerBase = CodeCompletionHandlerBase()
  }
}
