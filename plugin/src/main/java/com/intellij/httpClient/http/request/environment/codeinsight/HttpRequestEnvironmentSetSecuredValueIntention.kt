/*
 * Offers an intention, shared with the gutter marker, that stores the SSL certificate passphrase
 * as a secret for one environment. It is available when the caret sits inside a
 * hasCertificatePassphrase property set to true, under SSLConfiguration in a private environment
 * file. The companion holds the pattern, the check and the action so both entry points follow the
 * same rules. Invoking walks up from the element to find the environment name and hands it to the
 * secrets manager.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames
import com.intellij.httpClient.http.request.environment.reference.insideEnv
import com.intellij.httpClient.http.request.environment.reference.psiPattern
import com.intellij.httpClient.http.request.environment.secrets.HttpRequestEnvironmentSecretsManager
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parents

/**
 * See also [HttpRequestEnvironmentSetSecretLineMarkerProvider].
 *
 * For now - good only for SSL certificate passphrase
 * */
class HttpRequestEnvironmentSetSecuredValueIntention : BaseIntentionAction() {

  override fun getFamilyName(): String = RestClientBundle.message("http.request.secrets.intention.family.name")

  /**
   * The action edits no PSI itself; it only calls the secrets manager.
   */
  override fun startInWriteAction(): Boolean = false

  private val securedValuePattern
    get() = PlatformPatterns
      .psiElement()
      .inside(hasCertificatePattern)

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile): Boolean {
    if (editor == null) return false
    if (file !is JsonFile) return false

    val position = file.findElementAt(editor.caretModel.offset) ?: return false
    if (!securedValuePattern.accepts(position)) return false

    if (!isAvailable(position)) {
      return false
    }

    text = RestClientBundle.message("http.request.secrets.intention.text",
                                    RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name"))
    return true
  }

  override fun invoke(project: Project, editor: Editor?, file: PsiFile) {
    if (editor == null) return

    invoke(file.findElementAt(editor.caretModel.offset))
  }

  companion object {

    /**
     * Needs the property's grandparent (property, object, property) to be SSLConfiguration and the
     * file name to be one of the private environment names, with insideEnv(4) applied as well.
     */
    val hasCertificatePattern
      get() = psiPattern(JsonProperty::class)
        .withName("hasCertificatePassphrase")
        .inFile(PlatformPatterns.psiFile().withName(*HttpRequestEnvironmentFileNames.ENV_PRIVATE_FILE_NAMES))
        .withSuperParent(2, psiPattern(JsonProperty::class).withName("SSLConfiguration"))
        .insideEnv(4)

    /**
     * The lookup is strict, so the element itself is skipped. The check is true only for a
     * hasCertificatePassphrase property whose value is the literal true; false, a missing value or
     * the string "true" all give false.
     */
    fun isAvailable(element: PsiElement): Boolean {
      return PsiTreeUtil.getParentOfType(element, JsonProperty::class.java, true)?.takeIf {
        it.name == "hasCertificatePassphrase"
      }?.value.let {
        (it as? JsonBooleanLiteral)?.value
      } == true
    }

    fun invoke(element: PsiElement?) {
      if (element == null) return
      // For {"dev": {"SSLConfiguration": {"hasCertificatePassphrase": true}}} the enclosing
      // properties are hasCertificatePassphrase, SSLConfiguration and dev, and dropping two leaves
      // "dev". With fewer than three, nothing is done.
      val environmentName = element.parents(true)
        .filterIsInstance<JsonProperty>().drop(2).firstOrNull()?.name ?: return

      // Stored under the key SSLCertificate.passphrase, with the localized passphrase label as its
      // presentable name.
      HttpRequestEnvironmentSecretsManager.getInstance(element.project)
        .setSecret(environmentName,
                   "SSLCertificate.passphrase",
                   RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name"))
    }
  }

}
