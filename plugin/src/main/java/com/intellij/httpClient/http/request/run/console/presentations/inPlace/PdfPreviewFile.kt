package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import java.util.Base64

/** An HTML page that shows the PDF [pdfFile], embedded as data, for the HTML preview editor. */
class PdfPreviewFile(pdfFile: VirtualFile) : LightVirtualFile("${pdfFile.nameWithoutExtension}.html", html(pdfFile)) {
  private companion object {
    fun html(pdfFile: VirtualFile): String =
      "<!-- PDF preview of ${pdfFile.name} -->\n<html><body style=\"margin: 0\"><embed type=\"application/pdf\" width=\"100%\" height=\"100%\" " +
      "src=\"data:application/pdf;base64,${Base64.getEncoder().encodeToString(pdfFile.contentsToByteArray())}\"></body></html>\n"
  }
}
