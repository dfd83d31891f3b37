package com.intellij.httpClient.actions.copyPaste

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * Copies the request at [element] to the clipboard as a `curl` command line, with its variables
 * substituted from an environment the user chooses.
 */
interface HttpRequestCopyAsCurlBaseAction {
  fun invokeAction(project: Project, editor: Editor?, element: PsiElement)
}
