package com.intellij.httpClient.http.request.microservices

import com.intellij.codeInsight.template.Template
import com.intellij.microservices.oas.OasSchema
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
sealed interface RequestContextData {
  data object EmptyRequestContext : RequestContextData
  data class OnlyContentTypes(val contentTypes: Set<String>) : RequestContextData
  /**
   * The body schema comes paired with content types.
   */
  data class ContentTypesAndJsonRequestBody(val contentTypes: Set<String>, val requestBodySchema: OasSchema) : RequestContextData
  data class CustomRequestBodyTemplate(val bodyTemplate: Template) : RequestContextData
  /**
   * The computation must run under a read lock, and it yields another variant, which may itself be
   * on demand.
   */
  data class OnDemandRequestContext(@RequiresReadLock val computation: () -> RequestContextData) : RequestContextData
}
