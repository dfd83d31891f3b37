/*
 * Supplies the declared variables of HTTP request files by caching, per PSI file, a multimap
 * computed by computeDeclaredVariablesForFile and persisted through FileVariablesExternalizer.
 * Reads go through the shared gist, which handles storage.
 */
package com.intellij.httpClient.http.request.ide

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.computeDeclaredVariablesForFile
import com.intellij.httpClient.http.request.variables.HttpClientFileVariableStorage
import com.intellij.psi.PsiFile
import com.intellij.util.containers.MultiMap
import com.intellij.util.gist.GistManager
import com.intellij.util.gist.PsiFileGist

private const val GIST_ID = "http.client.file.variables.storage"
/**
 * Raise this when the computed data or its serialized layout changes, so stored data from the old
 * format is not reused.
 */
private const val GIST_VERSION = 2

internal val FILE_VARIABLES_STORAGE: PsiFileGist<MultiMap<String, Int>> =
  GistManager.getInstance().newPsiFileGist(GIST_ID, GIST_VERSION, FileVariablesExternalizer) { psiFile -> computeDeclaredVariablesForFile(psiFile) }

class HttpClientFileVariableStorageImpl : HttpClientFileVariableStorage {
  override fun getVariables(file: PsiFile): MultiMap<String, Int> {
    // Other file types get an empty multimap without touching the gist.
    if (file !is HttpRequestPsiFile) return MultiMap.empty()
    return FILE_VARIABLES_STORAGE.getFileData(file)
  }

}
