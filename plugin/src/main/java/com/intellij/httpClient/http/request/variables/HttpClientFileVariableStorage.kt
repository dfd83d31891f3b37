package com.intellij.httpClient.http.request.variables

import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.MultiMap

/**
 * Where each file variable of a file is declared: name to the offsets of its declarations.
 */
interface HttpClientFileVariableStorage {
  fun getVariables(file: PsiFile): MultiMap<String, Int>

  companion object {
    @JvmStatic
    fun getInstance(): HttpClientFileVariableStorage =
      ApplicationManager.getApplication().getService(HttpClientFileVariableStorage::class.java)

    /**
     * The declarations of [name] in [file], in file order.
     */
    @JvmStatic
    fun findVariableIn(file: PsiFile, name: String): List<HttpFileVariable> =
      getInstance().getVariables(file).get(name).mapNotNull { offset ->
        PsiTreeUtil.getParentOfType(file.findElementAt(offset), HttpFileVariable::class.java, false)
      }
  }
}
