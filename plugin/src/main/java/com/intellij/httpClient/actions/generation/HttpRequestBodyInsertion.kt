/*
 * Generates a `Content-Type` header and a JSON request body skeleton for HTTP requests in the
 * editor, and can also open basic completion inside an existing body. `HttpRequestBodyInsertion`
 * keeps only the targets whose request method is POST, PUT or PATCH. It computes the effective
 * request context under a read action and then branches on its kind: a custom body template is
 * started at each target, while content types produce a header template. When that header ends up
 * as `application/json` and a schema exists, a JSON skeleton built from the schema is inserted
 * after the last header. Each template start suspends until the user finishes or cancels it, so
 * targets are handled one after another in list order.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.microservices.RequestContextData
import com.intellij.httpClient.http.request.microservices.RequestContextData.ContentTypesAndJsonRequestBody
import com.intellij.httpClient.http.request.microservices.RequestContextData.CustomRequestBodyTemplate
import com.intellij.httpClient.http.request.microservices.RequestContextData.EmptyRequestContext
import com.intellij.httpClient.http.request.microservices.RequestContextData.OnlyContentTypes
import com.intellij.httpClient.http.request.microservices.computeEffectiveContext
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.util.parentOfType
import com.intellij.refactoring.suggested.endOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Matched with plain string equality against the method token text, so the match is case-sensitive
 * and a lowercase "post" is not kept.
 */
internal val METHODS_ALLOWING_REQUEST_BODY: Set<String> = setOf("POST", "PUT", "PATCH")

suspend fun invokeCompletionForRequestBody(httpRequest: HttpRequest, editor: Editor) {
  // A request without a body returns without moving the caret or opening completion.
  val requestBody = httpRequest.requestBody ?: return

  val requestBodyEndOffset = requestBody.endOffset
  // Placing the caret one character before the body's end offset keeps completion within the
  // body's text range rather than past it.
  editor.caretModel.moveToOffset(requestBodyEndOffset - 1)

  withContext(Dispatchers.EDT) {
    val completionHandler = CodeCompletionHandlerBase.createHandler(CompletionType.BASIC)
    completionHandler.invokeCompletion(httpRequest.project, editor)
  }
}

/** Utility class responsible for inserting both `Content-Type` header and request body. **/
class HttpRequestBodyInsertion(
  requestTargets: Collection<HttpRequestTarget>,
  private val stopAtVariants: Boolean,
) {
  private val myFilteredRequestTargets: List<HttpRequestTarget>
  private val myProject: Project

  init {
    // An empty collection throws `IllegalStateException` here, but the filter below can still
    // leave an empty list, in which case the insert methods do nothing.
    check(requestTargets.isNotEmpty())
    // A target with no enclosing `HttpRequest` has a null method and is dropped.
    myFilteredRequestTargets = requestTargets.filter { requestTarget ->
      val httpRequest = requestTarget.parentOfType<HttpRequest>()
      val method = httpRequest?.method?.text
      return@filter method in METHODS_ALLOWING_REQUEST_BODY
    }
    // The project comes from the first unfiltered target, even if that target was filtered out.
    myProject = requestTargets.first().project
  }

  suspend fun insertRequestBodyAndContentType(editor: Editor, context: RequestUrlContextInfo) {
    val bodyData = readAction { computeEffectiveContext(context.requestContextData) }

    // Any other result kind is only logged as an error and nothing is inserted.
    when (bodyData) {
      is EmptyRequestContext -> return
      is CustomRequestBodyTemplate -> insertCustomBodyTemplate(editor, bodyData)
      is ContentTypesAndJsonRequestBody, is OnlyContentTypes -> insertContentTypeAndMaybeBody(editor, bodyData)
      else -> logger<HttpRequestBodyInsertion>().error(
        "Request context computation result is unsupported." +
        " Check whether the lazy request is recursively created." +
        " Received class is `${bodyData::class.java.name}`"
      )
    }
  }

  private suspend fun insertContentTypeAndMaybeBody(editor: Editor, bodyData: RequestContextData) {
    val contentTypes: Set<String>
    val bodySchema: OasSchema?
    when (bodyData) {
      is ContentTypesAndJsonRequestBody -> {
        contentTypes = bodyData.contentTypes
        bodySchema = bodyData.requestBodySchema
      }
      is OnlyContentTypes -> {
        contentTypes = bodyData.contentTypes
        bodySchema = null
      }
      else -> return
    }

    // The header value is read back from the PSI after the template completes, so the body depends
    // on what the user actually chose. The Boolean from `startTemplate` is ignored, which means a
    // cancelled template is checked the same way.
    for (requestTarget in myFilteredRequestTargets) {
      editor.caretModel.moveToOffset(requestTarget.endOffset)
      // An empty content-type set yields null, and that target is skipped.
      val defaultContentType = suggestDefaultContentType(contentTypes) ?: continue
      val template = contentTypeTemplate(contentTypes, defaultContentType, stopAtVariants)
      startTemplate(template, editor)
      if (wasJsonContentTypeSelected(requestTarget) && bodySchema != null) {
        insertRequestBody(requestTarget, editor, bodySchema)
      }
    }
  }

  private suspend fun insertRequestBody(
    requestTarget: HttpRequestTarget,
    editor: Editor,
    bodySchema: OasSchema,
  ) {
    val httpRequest = requestTarget.parentOfType<HttpRequest>() ?: return
    val headerFields = httpRequest.headerFieldList
    // The body goes after the last header, or directly after the request target when the request
    // has no headers.
    val lastHeaderEndOffset = headerFields.lastOrNull()?.endOffset ?: requestTarget.endOffset
    writeAction {
      CommandProcessor.getInstance().executeCommand(
        /* project = */ myProject,
        /* command = */ {
        // Running the insertion inside a named command makes it one undoable step.
        editor.document.insertString(lastHeaderEndOffset, jsonBodyText(bodySchema))
      },
        /* name = */ "Insert.Request.Body",
        /* groupId = */ "Generate.Http.Request",
      )
    }
    tryMoveCaretInsideRequestBody(httpRequest, editor)
  }

  private fun jsonBodyText(bodySchema: OasSchema): String {
    val bodyText = when (bodySchema.type) {
      OasSchemaType.OBJECT -> jsonBodyForObject(bodySchema)
      OasSchemaType.ARRAY -> jsonBodyForArray(bodySchema)
      else -> null
    } ?: defaultValueForType(bodySchema)
    // The two leading newlines leave the blank line that separates headers from the body. For
    // example, an object with an integer `id` and a string `name` becomes "\n\n{\n  \"id\": 0,\n
    // \"name\": \"\"\n}".
    return "\n\n${bodyText}"
  }

  private fun jsonBodyForArray(bodySchema: OasSchema): String? {
    // With no `items` schema this returns null, and `jsonBodyText` falls back to "[]".
    val items = bodySchema.items ?: return null
    // Object items are indented as one nested object, while other item types give a single value,
    // such as "[\n  0\n]" for integers.
    val body = if (items.type == OasSchemaType.OBJECT)
      jsonBodyForObject(items, startIndent = "  ")
    else
      "  " + defaultValueForType(items)
    return """
      |[
      |$body
      |]
    """.trimMargin()
  }

  private fun jsonBodyForObject(bodySchema: OasSchema, startIndent: String = ""): String {
    // Tracing an empty start indent with properties `a` (integer) and `b` (boolean) gives "{\n
    // \"a\": 0,\n  \"b\": false\n}". With no properties the result is "{\n  \n}". Nested objects
    // are not expanded and appear only as "{}".
    val indent = "$startIndent  "
    return bodySchema.properties.orEmpty().joinToString(
      separator = ",\n$indent",
      prefix = "$startIndent{\n$indent",
      postfix = "\n$startIndent}"
    ) {
      "\"${it.name}\": ${defaultValueForType(it.schema)}"
    }
  }

  private suspend fun insertCustomBodyTemplate(editor: Editor, bodyData: CustomRequestBodyTemplate) {
    // Every target receives the same template in turn, and each start waits until the previous
    // template has ended.
    for (requestTarget in myFilteredRequestTargets) {
      editor.caretModel.moveToOffset(requestTarget.endOffset)
      startTemplate(bodyData.bodyTemplate, editor)
    }
  }

  /**
   * Resumes with true only when the template finishes without being broken off, and with false
   * otherwise.
   */
  private suspend fun startTemplate(template: Template, editor: Editor): Boolean = suspendCancellableCoroutine { continuation ->
    CommandProcessor.getInstance().executeCommand(
      /* project = */ myProject,
      /* command = */ {
      TemplateManager.getInstance(myProject).startTemplate(
        /* editor = */ editor,
        /* template = */ template,
        /* inSeparateCommand = */ false,
        /* predefinedVariableValues = */ emptyMap<String, String>(),
        /* templateEditingListener = */ object : TemplateEditingAdapter() {
          // Resumes once, whichever of finish or cancel comes first
          override fun templateFinished(template: Template, brokenOff: Boolean) {
            // The `isActive` guard matters because resuming a continuation twice throws.
            if (continuation.isActive) continuation.resume(!brokenOff)
          }

          override fun templateCancelled(template: Template?) {
            if (continuation.isActive) continuation.resume(false)
          }
        }
      )
    },
      /* name = */ "Insert.Request.Body",
      /* groupId = */ "Generate.Http.Request",
    )
  }

  private fun wasJsonContentTypeSelected(requestTarget: HttpRequestTarget): Boolean {
    // This is an exact match, so a missing request or header, or a value such as
    // "application/json; charset=utf-8", yields false.
    return requestTarget.parentOfType<HttpRequest>()
      ?.getHeaderField("Content-Type")
      ?.getValue(HttpRequestVariableSubstitutor.empty())
      .let { it == "application/json" }
  }

  private fun suggestDefaultContentType(contentTypes: Set<String>): String? {
    // JSON is preferred; otherwise the first type in the set's iteration order is used, and an
    // empty set yields null.
    return if (contentTypes.contains("application/json")) "application/json" else contentTypes.firstOrNull()
  }

  private fun contentTypeTemplate(contentTypes: Set<String>, defaultContentType: String, stopAtVariants: Boolean): Template {
    return TemplateImpl("CONTENT_TYPE_TEMPLATE", "").apply {
      // The leading newline places the header on its own line below the request target.
      newLine(this)
      contentTypeHeader(this, contentTypes, defaultContentType, stopAtVariants)
    }
  }

  private fun contentTypeHeader(template: Template, contentTypeVariants: Set<String>, defaultContentType: String, shouldStop: Boolean) {
    with(template) {
      addTextSegment("Content-Type: ")
      // An editable stop is offered only for more than one variant with stopping enabled. For
      // example, {"application/json", "text/plain"} offers a lookup defaulting to JSON, while a
      // single variant is written as plain text, so the template needs no input.
      if (contentTypeVariants.size > 1 && shouldStop) {
        addVariable(
          "CONTENT_TYPE",
          /* expression = */
          ConstantNode(defaultContentType).withLookupStrings(contentTypeVariants),
          /* defaultValue = */
          ConstantNode(defaultContentType),
          /* isAlwaysStopAt = */ true,
        )
      }
      else {
        addTextSegment(defaultContentType)
      }
    }
  }

  private fun newLine(template: Template) {
    template.addTextSegment("\n")
  }

  private fun defaultValueForType(typeSchema: OasSchema): String {
    return when (typeSchema.type) {
      OasSchemaType.INTEGER -> "0"
      OasSchemaType.NUMBER -> "0"
      // A string uses its first enum value when present, for example enum [asc, desc] gives
      // "\"asc\"", and an empty string otherwise.
      OasSchemaType.STRING -> "\"" + (typeSchema.enum?.firstOrNull() ?: "") + "\""
      OasSchemaType.BOOLEAN -> "false"
      OasSchemaType.ARRAY -> "[]"
      OasSchemaType.OBJECT -> "{}"
      else -> "{}"
    }
  }
}
