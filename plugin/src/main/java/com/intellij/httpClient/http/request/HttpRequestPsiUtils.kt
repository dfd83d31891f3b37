package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpExecutionBlock
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.siblings
import com.intellij.util.containers.MultiMap

/**
 * Maps each non-blank file variable name to the offsets of all its declarations in file order, so
 * a name declared twice keeps both offsets. Non-HTTP files give an empty map.
 */
fun computeDeclaredVariablesForFile(file: PsiFile): MultiMap<String, Int> {
  if (file !is HttpRequestPsiFile) return MultiMap.empty()

  // traverse file and collect file variables
  return MultiMap.createLinked<String, Int>().also { declaredVariables ->
    file.firstChild.siblings().forEach {
      if (it is HttpFileVariable) {
        it.name?.takeIf(String::isNotBlank)?.let { name -> declaredVariables.putValue(name, it.textOffset) }
      }
      else if (it is HttpExecutionBlock) {
        // Variables declared inside request blocks count as well as top-level ones.
        it.requestBlock?.fileVariableList?.forEach { variable ->
          variable.name?.takeIf(String::isNotBlank)?.let { name -> declaredVariables.putValue(name, variable.textOffset) }
        }
      }
    }
  }
}

/**
 * `$name` (after `{{`) is a dynamic variable, such as `$uuid` or `$random.integer(1, 5)`.
 */
fun isDynamicVariable(name: String): Boolean = name.startsWith("$")

/**
 * The plain (not dynamic) variables [request] uses, in text order: `{{name}}` in its URL, headers and
 * other parts, and `{{name}}` written in its message bodies. Blank names are skipped.
 */
fun collectVariableNamesForRequest(request: HttpRequest): List<HttpVariableNameInfo> {
  val result = mutableListOf<HttpVariableNameInfo>()
  PsiTreeUtil.findChildrenOfType(request, HttpVariable::class.java).forEach { variable ->
    variable.name?.takeIf(String::isNotBlank)?.let { result += HttpVariableNameInfo(it, variable.textRange.startOffset) }
  }
  PsiTreeUtil.findChildrenOfType(request, HttpMessageBody::class.java).forEach { body ->
    val text = body.text
    HttpRequestPsiUtils.collectVariablesRangesInMessageBody(text).forEach { range ->
      val name = HttpRequestPsiUtils.getVariableName(text, range)
      if (name.isNotBlank() && !isDynamicVariable(name)) result += HttpVariableNameInfo(name, body.textRange.startOffset + range.startOffset)
    }
  }
  return result.sortedBy { it.offset }
}
