/*
 * Collects custom variable declarations for a physical HTTP request file from JavaScript calls
 * inside it and in JavaScript files referenced by its response handlers. The result is cached on
 * the file and recomputed when HTTP request or JavaScript PSI changes, so edits to an included
 * script also refresh it.
 */
package com.intellij.httpClient.js.http.request.environment

import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.environment.HttpClientCustomVariable
import com.intellij.httpClient.http.request.environment.HttpClientCustomVariableDeclarationProvider
import com.intellij.httpClient.http.request.psi.HttpResponseHandler
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.containers.addIfNotNull

class JsRequestHandlerScriptVariablesProvider : HttpClientCustomVariableDeclarationProvider {

  override fun getCustomVariablesFromContext(context: PsiFile): Iterable<HttpClientCustomVariable> {
    // Files of other types and non-physical files yield an empty list and are never cached.
    if (context !is HttpRequestPsiFile || !context.isPhysical) return emptyList()

    return CachedValuesManager.getCachedValue(context) {
      val declarations = collectAllVariablesAndFiles(context)
      val modificationTracker = PsiModificationTracker.getInstance(context.project)
      val jsTracker = modificationTracker.forLanguage(JavascriptLanguage.INSTANCE)
      val httpTracker = modificationTracker.forLanguage(HttpRequestLanguage)
      CachedValueProvider.Result.create(declarations, httpTracker, jsTracker)
    }
  }

  private fun collectAllVariablesAndFiles(context: PsiFile): List<HttpClientCustomVariable> {
    val declarations = mutableListOf<HttpClientCustomVariable>()

    val traverser = SyntaxTraverser.psiTraverser(context)
    for (element in traverser) {
      if (element is JSCallExpression) {
        // Calls that produce no variable are skipped; duplicate declarations are kept as found.
        declarations.addIfNotNull(extractVariableFromJsCall(element))
        continue
      }
      if (element is HttpResponseHandler) {
        // collect everything in included files
        val files = element.filePath?.references?.mapNotNull { it.resolve() }?.filterIsInstance<JSFile>().orEmpty()
        for (file in files) {
          val subTraverser = SyntaxTraverser.psiTraverser(file)
          // Only call expressions are taken from included files, so nothing they reference in turn
          // is followed.
          for (subElement in subTraverser.filterIsInstance<JSCallExpression>()) {
            declarations.addIfNotNull(extractVariableFromJsCall(subElement))
          }
        }
      }
    }
    return declarations
  }
}
