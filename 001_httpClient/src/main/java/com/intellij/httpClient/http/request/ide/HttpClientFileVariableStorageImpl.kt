package com.intellij.httpClient.http.request.ide

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.variables.HttpClientFileVariableStorage
import com.intellij.psi.PsiFile
import com.intellij.util.containers.MultiMap

class HttpClientFileVariableStorageImpl : HttpClientFileVariableStorage {
  override fun getVariables(file: PsiFile): MultiMap<String, Int> {
    // Other files get an empty map without touching the gist storage.
    if (file !is HttpRequestPsiFile) return MultiMap.empty()
    return FILE_VARIABLES_STORAGE.getFileData(file)
  }

}
