package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.http.request.variables.HttpClientFileVariableStorage
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * A variable declared outside the environment files, with the element that declares it.
 */
class HttpClientCustomVariable(val name: String, val declaration: PsiElement)

/**
 * Gives the variables a request file declares outside the environment files (for example, set by its
 * response handler scripts).
 */
interface HttpClientCustomVariableDeclarationProvider {
  fun getCustomVariablesFromContext(context: PsiFile): Iterable<HttpClientCustomVariable>
}

object HttpClientCustomVariableDeclarationProviders {
  private val EP_NAME = ExtensionPointName.create<HttpClientCustomVariableDeclarationProvider>("com.intellij.httpClient.customVariableDeclarationProvider")

  /**
   * The declarations of [name] seen from [context]: the file variables (`@name = value`) of its file,
   * then those of the registered providers.
   */
  @JvmStatic
  fun getAllCustomDeclarationForContext(name: String, context: PsiElement): List<HttpClientCustomVariable> {
    val file = context.containingFile
    return HttpClientFileVariableStorage.findVariableIn(file, name).map { HttpClientCustomVariable(name, it) } +
           EP_NAME.extensionList.flatMap { it.getCustomVariablesFromContext(file) }.filter { it.name == name }
  }
}
