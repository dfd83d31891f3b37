package com.intellij.httpClient.http.request.run.console.editor

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys

/** The HTML preview editor an action is performed in; null in any other editor. */
internal fun getHtmlPreviewFileEditor(e: AnActionEvent): HtmlPreviewFileEditor? = e.getData(PlatformDataKeys.FILE_EDITOR) as? HtmlPreviewFileEditor
