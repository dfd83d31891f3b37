package com.intellij.httpClient.http.request.environment.json

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.nullSuccess
import com.intellij.httpClient.executor.util.toError
import com.intellij.httpClient.http.request.environment.secrets.HttpRequestEnvironmentSecretsManager
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonValue
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.Nls

/**
 * Reads one section of an environment's JSON object into a configuration [T]; an error names the place in the file
 * (`file:line:column`) where it was found.
 */
abstract class EnvironmentJsonObjectDataExtractor<T>(protected val envJson: JsonObject, protected val isScratch: Boolean) {
  private val document: Document? = PsiDocumentManager.getInstance(envJson.project).getDocument(envJson.containingFile)

  private val filePath: String? = envJson.containingFile.virtualFile?.presentableUrl

  /** The name of the environment; it also scopes the environment's secrets. */
  protected val envName: String = (envJson.parent as? JsonProperty)?.name ?: "Unknown environment"

  /** The configuration of the section, null when the environment has none; an error configuration for a wrong one. */
  abstract fun extractConfiguration(): T?

  /**
   * The value of [property] in [obj]: null when absent, else the value as the first of the property's value types it
   * is; a value of another type is an error at the property.
   */
  protected fun <V : JsonValue> get(obj: JsonObject, property: ConfigurationProperty<V>): PartialResult.ConcreteResult<V?, ErrorMessage> {
    val value = obj.findProperty(property.propertyName)?.value ?: return nullSuccess()
    return property.valueTypes.firstOrNull { it.java.isInstance(value) }?.let { PartialResult.Success(it.java.cast(value)) }
           ?: ErrorMessage(property.errorDescription, value.parent).toError()
  }

  /** "file:LINE:COLUMN" and a line break (line 1-based, column 0-based); empty without a file or document. */
  @NlsSafe
  fun getPositionPrefix(element: PsiElement): String {
    if (filePath == null || document == null) return ""
    val offset = element.textRange.startOffset
    val line = document.getLineNumber(offset)
    return "$filePath:${line + 1}:${offset - document.getLineStartOffset(line)}\n"
  }

  /** The passphrase of the environment's client certificate: the one kept, else asked for. */
  protected suspend fun askCertificatePassphrase(project: Project): String? =
    HttpRequestEnvironmentSecretsManager.getInstance(project)
      .getSecret(envName, "SSLCertificate.passphrase", RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name"))

  /** An error at [element]; its message starts with the element's position. */
  inner class ErrorMessage(@Nls private val description: String, val element: PsiElement) {
    val message: String
      @Nls get() = "${getPositionPrefix(element)}$description"
  }
}
