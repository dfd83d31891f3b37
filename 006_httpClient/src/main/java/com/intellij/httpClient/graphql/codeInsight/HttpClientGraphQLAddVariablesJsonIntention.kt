/*
 * Offers an intention inside GRAPHQL requests whose body has no JSON variables section yet, and
 * when run it appends a placeholder JSON object after that body. isAvailable and invoke find the
 * body the same way, as the first message of the enclosing request's message group. isAvailable
 * also substitutes variables into the body text before it looks for a JSON part. With an editor,
 * the object is inserted through a live template with two editable fields; without one, it is
 * inserted as plain text.
 */
package com.intellij.httpClient.graphql.codeInsight

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.graphql.request.findJsonPartInGraphQLText
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset

import javax.swing.Icon

class HttpClientGraphQLAddVariablesJsonIntention : PsiElementBaseIntentionAction(), Iconable {

  override fun getFamilyName(): String = RestClientBundle.message("http.client.graphql.add.json.variables.intention.text")

  override fun getText(): String = familyName

  override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
    // The true argument makes the search strict, so only ancestors of the element are checked, not
    // the element itself.
    val httpRequest = PsiTreeUtil.getParentOfType(element, HttpRequest::class.java, true) ?: return false
    if (httpRequest.httpMethod != "GRAPHQL") return false
    // Only the first message of a messages-group body is considered; any other body shape makes
    // the intention unavailable.
    val body = (httpRequest.requestBody as? HttpRequestMessagesGroup)?.requestMessageList?.firstOrNull() as? HttpMessageBody
                 ?: return false

    val variableSubstitutor = HttpRequestVariableSubstitutor.getDefault(project, element.containingFile)
    // Variables are filled in before the search, so a JSON part that appears only after
    // substitution counts as present and hides the intention.
    val text = HttpRequestPsiConverter.fillVariables(body.contentRange.substring(body.text), variableSubstitutor, project)
    return findJsonPartInGraphQLText(text) == null
  }

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    val body = (PsiTreeUtil.getParentOfType(element, HttpRequest::class.java, true)?.requestBody as? HttpRequestMessagesGroup)
                 ?.requestMessageList
                 ?.firstOrNull() as? HttpMessageBody ?: return

    val documentManager = PsiDocumentManager.getInstance(project)
    val document = documentManager.getDocument(element.containingFile) ?: return
    if (editor == null) {
      document.insertString(body.endOffset, "\n\n" + "{\n  \"varName\": \"varValue\"\n}")
    }
    else {
      // Committing first keeps PSI offsets such as body.endOffset in step with the document text
      // that the template is inserted into.
      documentManager.commitDocument(document)
      val template = TemplateImpl("", "")
      // The escaped dollar signs keep Kotlin from reading $VAR_NAME$ and $VAR_VALUE$ as string
      // templates, so the template engine sees them as fields; the leading blank line separates
      // the JSON from the query.
      template.string = "\n\n" + "{\n  \"\$VAR_NAME\$\": \"\$VAR_VALUE\$\"\n}"
      template.addVariable("VAR_NAME", TextExpression("varName"), null, true)
      template.addVariable("VAR_VALUE", TextExpression("varValue"), null, true)
      // The template is inserted at the caret, so the caret is first moved to the end of the body.
      editor.caretModel.moveToOffset(body.endOffset)
      TemplateManager.getInstance(project).startTemplate(editor, template)
    }
  }

  override fun getIcon(flags: Int): Icon = AllIcons.FileTypes.Json
}
