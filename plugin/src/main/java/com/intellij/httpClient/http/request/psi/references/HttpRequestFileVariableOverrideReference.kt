/*
 * Resolves a file variable name inside a run block to its declaration as a soft reference. It
 * looks first in the file the enclosing run block points to, then in the name's own file, and
 * yields at most one result.
 */
package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpFileVariableName
import com.intellij.httpClient.http.request.psi.HttpRunBlock
import com.intellij.httpClient.http.request.variables.HttpClientFileVariableStorage
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.psi.util.PsiTreeUtil

/**
 * Passing true makes the reference soft, so an unresolved name is not flagged as an error.
 */
class HttpRequestFileVariableOverrideReference(private val fileVariableName: HttpFileVariableName) : PsiPolyVariantReferenceBase<PsiElement>(fileVariableName, true) {
  override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
    // A name outside any run block resolves to nothing.
    val runBlock: HttpRunBlock = PsiTreeUtil.getParentOfType(fileVariableName, HttpRunBlock::class.java) ?: return emptyArray()

    val referredRunBlockFile: HttpRequestPsiFile? = getRunRequestContainingFile(runBlock)
    val variableName = fileVariableName.text
    // A variable declared in the file referenced by the run block takes precedence over the current file
    val fileVariableInRunFile = referredRunBlockFile?.let {
      HttpClientFileVariableStorage
        .findVariableIn(it, variableName)
        .firstOrNull()
    }

    fileVariableInRunFile?.let {
      return arrayOf(PsiElementResolveResult(it))
    }

    // Fallback: the first declaration in the name's own file, or an empty result when there is
    // none.
    return HttpClientFileVariableStorage.findVariableIn(fileVariableName.containingFile, variableName).firstOrNull()?.let {
      arrayOf(PsiElementResolveResult(it))
    } ?: emptyArray()
  }

  override fun getRangeInElement(): TextRange {
    // The range covers the whole element, so a five-character name spans 0 to 5.
    return TextRange(0, element.textLength)
  }
}
