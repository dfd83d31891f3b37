/*
 * Opens files whose type is PdfFileType in an HtmlPreviewFileEditor.
 */
package com.intellij.httpClient.http.request.run.console.editor

import com.intellij.httpClient.http.request.run.console.presentations.inPlace.PdfFileType
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.PdfPreviewFile
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class PdfPreviewFileEditorProvider : FileEditorProvider {

  override fun accept(project: Project, file: VirtualFile): Boolean {
    // Matches on the file's type object, not on its name or extension.
    return file.fileType is PdfFileType
  }

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    // The editor receives a PdfPreviewFile built from the opened file, so that wrapper is what the
    // editor's getFile returns.
    return HtmlPreviewFileEditor(PdfPreviewFile(file))
  }

  override fun getEditorTypeId(): String {
    return "pdf-preview-editor-provider"
  }

  override fun getPolicy(): FileEditorPolicy {
    // NONE keeps this editor alongside the editors of other providers instead of hiding them.
    return FileEditorPolicy.NONE
  }
}
