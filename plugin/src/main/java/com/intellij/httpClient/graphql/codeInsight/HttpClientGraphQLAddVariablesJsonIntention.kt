/*
 * Provides an intention, offered inside GRAPHQL requests, that appends a JSON variables block
 * after the request's message group. isAvailable offers it in two cases: the body contains a file
 * input but does not end with an inline body, or the body is one inline message whose
 * variable-filled text has no JSON part. invoke inserts a fixed JSON snippet at the end of the
 * group. Without an editor the snippet is plain text; with an editor it is a live template with
 * editable name and value fields.
 */
package com.intellij.httpClient.graphql.codeInsight

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.graphql.request.findJsonPartInGraphQLText
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpInputFile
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

internal class HttpClientGraphQLAddVariablesJsonIntention : PsiElementBaseIntentionAction(), Iconable {
  override fun getFamilyName(): String = RestClientBundle.message("http.client.graphql.add.json.variables.intention.text")

  override fun getText(): String = familyName

  override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
    // Passing true makes the search start above the element, so only an enclosing request counts.
    val httpRequest = PsiTreeUtil.getParentOfType(element, HttpRequest::class.java, true)
    if (httpRequest?.httpMethod != "GRAPHQL") return false

    val messagesGroup = (httpRequest.requestBody as? HttpRequestMessagesGroup) ?: return false
    val messages = messagesGroup.requestMessageList
    if (messages.isNotEmpty()) {
      // For messages [file input, file input] the last message is not an inline body, so the
      // intention is offered without inspecting any JSON.
      if (messages.any { it is HttpInputFile } && messages.last() !is HttpMessageBody) return true
    }

    // Past the file case there must be exactly one message, and it must be an inline body; two
    // bodies or a lone file input return false.
    val body = (messages.singleOrNull() as? HttpMessageBody) ?: return false

    val substitutor = HttpRequestVariableSubstitutor.getDefault(project, element.containingFile)

    val bodyText = body.contentRange.substring(body.text)
    // Variables are filled before searching, so JSON that arrives through a substituted variable
    // already counts as present and hides the intention.
    val queryText = HttpRequestPsiConverter.fillVariables(bodyText, substitutor, project, null)
    return findJsonPartInGraphQLText(queryText) == null
  }

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    val httpRequest = PsiTreeUtil.getParentOfType(element, HttpRequest::class.java, true) ?: return
    val messagesGroup = (httpRequest.requestBody as? HttpRequestMessagesGroup) ?: return
    val document = element.containingFile.viewProvider.document ?: return

    if (editor == null) {
      // trimIndent removes the first blank line and the indentation, leaving "\n\n{\n
      // \"varName\": \"varValue\"\n}". This ends the last body line and adds one blank line before
      // the JSON.
      document.insertString(messagesGroup.endOffset, """


        {
          "varName": "varValue"
        }""".trimIndent())
    } else {
      // The document is committed so the PSI, and therefore messagesGroup.endOffset, matches the
      // current text before the caret is positioned.
      PsiDocumentManager.getInstance(project).commitDocument(document)

      val template = TemplateImpl("", "").apply {
        // Each ${'$'} yields a literal dollar sign, so the template text contains the $VAR_NAME$
        // and $VAR_VALUE$ placeholders.
        string = """


          {
            "${'$'}VAR_NAME${'$'}": "${'$'}VAR_VALUE${'$'}"
          }""".trimIndent()
        // Each variable defaults to its sample text, and the true flag makes the template stop on
        // it for editing.
        addVariable("VAR_NAME", TextExpression("varName"), null, true)
        addVariable("VAR_VALUE", TextExpression("varValue"), null, true)
      }
      // startTemplate inserts at the caret, so the caret is moved to the end of the message group
      // first.
      editor.caretModel.moveToOffset(messagesGroup.endOffset)

      TemplateManager.getInstance(project).startTemplate(editor, template)
    }
  }

  override fun getIcon(flags: Int): Icon = AllIcons.FileTypes.Json
}
