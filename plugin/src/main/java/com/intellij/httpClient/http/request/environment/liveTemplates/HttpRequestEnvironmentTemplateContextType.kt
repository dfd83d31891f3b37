/*
 * Decides where live templates may expand inside HTTP request environment JSON files. The public
 * isInContext first screens the file and caret: it needs a JSON file named as one of the known
 * environment or private environment files, a PSI element at the start offset, and no enclosing
 * string literal. Only then does it pass that element to the abstract per-element check. Each
 * subclass answers that check in its own way: anywhere in the file, inside one environment object,
 * inside one in a private file, or at the top level of the root object.
 */
package com.intellij.httpClient.http.request.environment.liveTemplates

import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parents

sealed class HttpRequestEnvironmentTemplateContextType(presentableName: @NlsContexts.Label String) : TemplateContextType(presentableName) {
  override fun isInContext(templateActionContext: TemplateActionContext): Boolean {
    val file = templateActionContext.file
    if (file !is JsonFile) {
      return false
    }
    if (file.name !in HttpRequestEnvironmentFileNames.ENV_FILE_NAMES &&
        file.name !in HttpRequestEnvironmentFileNames.ENV_PRIVATE_FILE_NAMES) {
      return false
    }

    val element = file.findElementAt(templateActionContext.startOffset) ?: return false
    // The lookup is strict, so templates never expand within a string key or value, whichever
    // subclass is asked.
    if (PsiTreeUtil.getParentOfType(element, JsonStringLiteral::class.java, true) != null) {
      return false
    }
    return isInContext(element)
  }

  /**
   * Called only after the file-name and string-literal checks pass, with the leaf found at the
   * start offset.
   */
  protected abstract fun isInContext(psiElement: PsiElement): Boolean

  class General : HttpRequestEnvironmentTemplateContextType(
    RestClientBundle.message("http.request.environment.general.context.type.label")) {
    override fun isInContext(psiElement: PsiElement): Boolean = true
  }

  sealed class Environment(presentableName: @NlsContexts.Label String) : HttpRequestEnvironmentTemplateContextType(presentableName) {
    // True when the element lies inside one environment object: file -> root object -> property -> object
    protected fun isInsideEnvironment(psiElement: PsiElement): Boolean {
      // Starting from the nearest enclosing property keeps the depth test independent of how deep
      // the caret sits inside it. Example: with the caret in "host" of {"dev": {"host": "x"}}, the
      // "host" property's four ancestors are dev's object, the "dev" property, the root object and
      // the file.
      val currentElement = PsiTreeUtil.getParentOfType(psiElement, JsonProperty::class.java, true) ?: psiElement
      val parents = currentElement.parents(withSelf = false).take(4).toList()
      return parents.getOrNull(0) is JsonObject
             && parents.getOrNull(1) is JsonProperty
             && parents.getOrNull(2) is JsonObject
             && parents.getOrNull(3) is JsonFile
    }

    class All : Environment(
      RestClientBundle.message("http.request.environment.env.context.type.label")) {
      override fun isInContext(psiElement: PsiElement): Boolean {
        return isInsideEnvironment(psiElement)
      }
    }

    class Private : Environment(
      RestClientBundle.message("http.request.environment.private.env.context.type.label")) {
      override fun isInContext(psiElement: PsiElement): Boolean {
        // The name is read through originalFile, so a copy of the file is judged by its source's
        // name. Both this name test and the nesting test must hold.
        return psiElement.containingFile.originalFile.name in HttpRequestEnvironmentFileNames.ENV_PRIVATE_FILE_NAMES && isInsideEnvironment(psiElement)
      }
    }
  }

  class ObjectForEnvironments : HttpRequestEnvironmentTemplateContextType(
    RestClientBundle.message("http.request.environment.object.for.envs.context.type.label")) {
    override fun isInContext(psiElement: PsiElement): Boolean {
      // Same starting point as isInsideEnvironment, but here the property must sit directly in the
      // root object of the file. An example is the "dev" property of {"dev": {}}, where
      // environments are declared.
      val currentElement = PsiTreeUtil.getParentOfType(psiElement, JsonProperty::class.java, true) ?: psiElement

      if (currentElement.parent !is JsonObject) return false
      if (currentElement.parent?.parent !is JsonFile) {
        return false
      }
      return true
    }
  }
}
