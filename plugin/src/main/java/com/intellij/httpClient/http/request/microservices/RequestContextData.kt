/*
 * Works out what a request editor should offer for an endpoint: its content types, a JSON body
 * schema, or the value types of its query parameters. Input starts as a UrlPathContext, resolve
 * requests or a UrlTargetInfo. OasSpecificationProvider is asked for an OpenAPI specification. If
 * one exists, its request bodies and parameters are read; otherwise the target's own content types
 * and query parameter names are used. Results are wrapped in the sealed RequestContextData, where
 * OnDemandRequestContext postpones the work until computeEffectiveContext runs it.
 */
package com.intellij.httpClient.http.request.microservices

import com.intellij.codeInsight.template.Template
import com.intellij.httpClient.actions.generation.HttpRequestUrlQueryParameters.QueryValueType
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaFormat
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.microservices.oas.OasSpecificationProvider
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.oas.serialization.findSinglePathRequestBodyData
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolverManager
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.microservices.url.filterBestUrlPathMatches
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.resolveTargets
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
sealed interface RequestContextData {
  data object EmptyRequestContext : RequestContextData
  data class OnlyContentTypes(val contentTypes: Set<String>) : RequestContextData
  data class ContentTypesAndJsonRequestBody(val contentTypes: Set<String>, val requestBodySchema: OasSchema) : RequestContextData
  data class CustomRequestBodyTemplate(val bodyTemplate: Template) : RequestContextData
  /**
   * The lambda runs once per computeEffectiveContext call and its result is returned unchanged, so
   * a nested OnDemandRequestContext would not be unwrapped again.
   */
  data class OnDemandRequestContext(@RequiresReadLock val computation: () -> RequestContextData) : RequestContextData
}

@RequiresReadLock
internal fun computeEffectiveContext(contextData: RequestContextData): RequestContextData {
  return if (contextData is RequestContextData.OnDemandRequestContext) {
    contextData.computation()
  }
  else contextData
}

@RequiresReadLock
internal fun computeContextFor(urlTargetInfo: UrlTargetInfo): RequestContextData {
  // Uses the default empty set of known content types, so only the target's own and the
  // specification's types count.
  return computeContextFromOas(urlTargetInfo)
}

/**
 * Returns either [UrlPathContext.contentTypes] or [OpenApiSpecification.paths]-based contexts
 */
@RequiresReadLock
internal fun computeContextFor(project: Project, urlPathContext: UrlPathContext): RequestContextData {
  val resolvedTargets = urlPathContext.resolveTargets(project)
  return computeRequestContextForUrlTargetInfos(resolvedTargets, urlPathContext.contentTypes)
}

@RequiresReadLock
internal fun computeRequestQuery(project: Project, resolveRequests: List<UrlResolveRequest>): Map<String, QueryValueType> {
  val urlResolver = UrlResolverManager.getInstance(project)
  // Targets from all requests are pooled before keeping only the best path matches, so query types
  // can come from several resolve requests.
  val resolvedTargets = filterBestUrlPathMatches(
    resolveRequests.asSequence().flatMap { urlResolver.resolve(it).asSequence() }.asIterable()
  )

  val queryFromContexts = resolvedTargets.map { computeRequestQuery(it) }

  // the first target that declares a query parameter defines its type
  return buildMap {
    for (query in queryFromContexts) {
      for ((key, value) in query) {
        if (!containsKey(key)) put(key, value)
      }
    }
  }
}

@RequiresReadLock
internal fun computeRequestQuery(urlTargetInfo: UrlTargetInfo): Map<String, QueryValueType> {
  val oas = OasSpecificationProvider.getOasSpecification(urlTargetInfo) ?: return fallbackQueryParameters(urlTargetInfo)

  // Only the first operation of the first path is read. If it has no query parameters, for example
  // only path parameters, the filtered map is empty and the target's declared names with UNKNOWN
  // type are used instead.
  return oas.paths.firstOrNull()?.operations?.firstOrNull()?.parameters
    ?.filter { it.inPlace == OasParameterIn.QUERY }
    ?.associate { it.name to oasSchemaToQueryType(it.schema) }
    ?.ifEmpty { fallbackQueryParameters(urlTargetInfo) }
  ?: fallbackQueryParameters(urlTargetInfo)
}

private fun fallbackQueryParameters(urlTargetInfo: UrlTargetInfo): Map<String, QueryValueType> =
  urlTargetInfo.queryParameters.associate { it.name to QueryValueType.UNKNOWN }

private fun oasSchemaToQueryType(schema: OasSchema?): QueryValueType {
  if (schema == null) return QueryValueType.UNKNOWN

  // Format is checked before type, so a string schema with UUID format maps to UUID rather than
  // STRING.
  if (schema.format == OasSchemaFormat.UUID) return QueryValueType.UUID

  return when (schema.type) {
    // Untyped, object and array schemas have no single scalar query value type.
    null, OasSchemaType.OBJECT, OasSchemaType.ARRAY -> QueryValueType.UNKNOWN
    OasSchemaType.INTEGER -> QueryValueType.INTEGER
    OasSchemaType.NUMBER -> QueryValueType.NUMBER
    OasSchemaType.STRING -> QueryValueType.STRING
    OasSchemaType.BOOLEAN -> QueryValueType.BOOLEAN
  }
}

private fun computeRequestContextForUrlTargetInfos(
  resolvedTargets: Set<UrlTargetInfo>,
  knownContentTypes: Set<String>,
): RequestContextData {
  // The sequence is lazy: specifications are loaded only until the first non-empty context is
  // found. If every target yields EmptyRequestContext, or there are no targets, only the known
  // content types are used.
  return resolvedTargets.asSequence().map {
    computeContextFromOas(it, knownContentTypes)
  }.firstOrNull { it !is RequestContextData.EmptyRequestContext } ?: requestContextData(knownContentTypes)
}

private fun computeContextFromOas(urlTargetInfo: UrlTargetInfo, knownContentTypes: Set<String> = emptySet()): RequestContextData {
  // Without a specification the target's own content types are ignored; only the known ones are
  // passed on.
  val oas = OasSpecificationProvider.getOasSpecification(urlTargetInfo) ?: return requestContextData(knownContentTypes)
  val jsonBody = computeJsonBodySchemaOrNull(oas)
  val contentTypes = buildSet {
    addAll(urlTargetInfo.contentTypes)
    addAll(knownContentTypes)
    addAll(contentTypesFromOas(oas))
  }

  return requestContextData(contentTypes, jsonBody)
}

private fun requestContextData(contentTypes: Set<String> = emptySet(), jsonBody: OasSchema? = null): RequestContextData {
  return when {
    contentTypes.isNotEmpty() && jsonBody != null -> RequestContextData.ContentTypesAndJsonRequestBody(contentTypes, jsonBody)
    contentTypes.isNotEmpty() && contentTypes.any { it != "*/*" } -> RequestContextData.OnlyContentTypes(contentTypes)
    else -> RequestContextData.EmptyRequestContext
  }
}

private fun contentTypesFromOas(oas: OpenApiSpecification): Set<String> {
  val contentTypes = mutableSetOf<String>()
  for (path in oas.paths) {
    for (operation in path.operations) {
      // Operations without request body content are skipped; the content map's keys are the media
      // types collected.
      val content = operation.requestBody?.content ?: continue
      contentTypes.addAll(content.keys)
    }
  }

  return contentTypes
}

private fun computeJsonBodySchemaOrNull(oas: OpenApiSpecification): OasSchema? {
  val jsonContentType = "application/json"
  val requestBody = findSinglePathRequestBodyData(oas, jsonContentType)

  // When the specification has no components, a body given only as a reference resolves to null.
  return requestBody?.getIndependentBodySchema(oas.components?.schemas)
}

private fun OasSchema.getIndependentBodySchema(components: Map<String, OasSchema>?): OasSchema? {
  return when (type) {
    // A schema with no type is treated as a reference into the components map.
    null -> components?.let { getSchemaByReference(it, reference) }
    // Array items are resolved recursively, so nested arrays of references become concrete. A
    // schema taken from components is returned as it is, without further resolution.
    OasSchemaType.ARRAY -> OasSchema(
      type,
      format,
      default,
      items?.getIndependentBodySchema(components),
      required = required,
    )
    else -> this
  }
}

private fun getSchemaByReference(components: Map<String, OasSchema>, reference: String?): OasSchema? {
  if (reference == null) return null

  // Only the last path segment is used as the key, so "#/components/schemas/Pet" looks up "Pet".
  val schemaReference = reference.substringAfterLast("/")
  return components[schemaReference]
}
