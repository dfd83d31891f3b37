package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.variables.HttpClientFileVariableStorage
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReferenceBase
import com.intellij.psi.PsiReference
import com.intellij.psi.ResolveResult
import com.intellij.psi.util.PsiTreeUtil

/**
 * References of the `{{name}}` spans in a message body's text, which the body does not parse into
 * variables.
 */
object HttpVariableInMessageBodyReferenceProvider {
  @JvmStatic
  fun getReferences(body: HttpMessageBody): Array<PsiReference> {
    val text = body.text
    return HttpRequestPsiUtils.collectVariablesRangesInMessageBody(text).map { range ->
      HttpVariableInMessageBodyReference(body, HttpRequestPsiUtils.getVariableNameRange(text, range))
    }.toTypedArray()
  }

  /**
   * The file variables named [name] that [context] sees, leaving out the declaration that holds it.
   */
  @JvmStatic
  fun resolveFileVariables(context: PsiElement, name: String): Array<ResolveResult> {
    val enclosing = PsiTreeUtil.getParentOfType(context, HttpFileVariable::class.java)
    return HttpClientFileVariableStorage.findVariableIn(context.containingFile, name)
      .filter { it != enclosing }
      .map { PsiElementResolveResult(it) }
      .toTypedArray()
  }

  /**
   * What [name] resolves to from [context]: the environment-file properties (the private file's
   * when it defines the name) and other declarations, then the file variables as
   * [resolveFileVariables] finds them, without the declaration that holds [context].
   */
  @JvmStatic
  fun resolveVariable(context: PsiElement, name: String): Array<ResolveResult> =
    HttpRequestPsiReferencesUtil.getResolveResults(context.project, context.containingFile, name, context)
      .filter { it.element !is HttpFileVariable }.toTypedArray() + resolveFileVariables(context, name)

  class HttpVariableInMessageBodyReference(body: HttpMessageBody, nameRange: TextRange) :
    PsiPolyVariantReferenceBase<HttpMessageBody>(body, nameRange, true) {
    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> = resolveVariable(element, value)
  }
}
