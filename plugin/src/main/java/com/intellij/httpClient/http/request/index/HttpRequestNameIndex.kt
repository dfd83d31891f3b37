/*
 * Indexes each file of the HTTP request file type by its request names. The indexer finds every
 * HttpRequest in the file's PSI, drops those whose requestName is null, and keeps each name as a
 * key with a null value. A lookup by name then yields the declaring files, and a name used twice
 * in one file is one key.
 */
package com.intellij.httpClient.http.request.index

import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID

val HTTP_REQUEST_NAME_INDEX_ID: ID<String, Void?> = ID.create("http.request.name.index")

/**
 * Indexes the declared names of the requests in each HTTP request file.
 */
class HttpRequestNameIndex : FileBasedIndexExtension<String, Void?>() {
  override fun getName(): ID<String, Void?> = HTTP_REQUEST_NAME_INDEX_ID

  override fun getIndexer(): DataIndexer<String, Void?, FileContent> = DataIndexer { content ->
    PsiTreeUtil.findChildrenOfType(content.psiFile, HttpRequest::class.java)
      .mapNotNull { it.requestName }
      .associateWith { null }
  }

  override fun acceptInput(file: VirtualFile): Boolean = file.fileType == HttpRequestFileType.INSTANCE

  // Stored index data is rebuilt only when this number changes, so it must grow whenever the
  // indexer's keys change.
  override fun getVersion(): Int = 1
}
