/*
 * Turns JSON source text into the IDE's JSON PSI tree and hands it back wrapped as the
 * executor-level JsonFile, or null when no JSON PSI file results.
 */
package com.intellij.httpClient.util.json

import com.intellij.httpClient.executor.util.json.HttpClientJsonService
import com.intellij.httpClient.executor.util.json.JsonFile
import com.intellij.json.JsonLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.impl.PsiFileFactoryImpl
import com.intellij.testFramework.ReadOnlyLightVirtualFile

class HttpClientPsiBasedJsonService(private val project: Project) : HttpClientJsonService {

  override fun parseJson(source: String): JsonFile? {
    // Wraps the text in a read-only in-memory file, so no file on disk is needed.
    val file = ReadOnlyLightVirtualFile("dummy.json", JsonLanguage.INSTANCE, source)
    val psiFile = (PsiFileFactory.getInstance(project) as PsiFileFactoryImpl)
                    .trySetupPsiForFile(file, JsonLanguage.INSTANCE, false, true) as? com.intellij.json.psi.JsonFile
                  ?: return null
    return PsiBasedJsonFile(psiFile)
  }

}
