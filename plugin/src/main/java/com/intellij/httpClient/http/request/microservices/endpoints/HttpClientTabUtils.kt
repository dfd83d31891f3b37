/*
 * Turns discovered URL targets into grouped HTTP request generation requests and also provides two
 * small editor helpers. Each target gets a request context built lazily from its exact
 * authorities, then a path description, and every success or failure stays paired with its
 * originating target. Targets with equal contexts are grouped into one request, while failed
 * contexts and failed paths are returned separately in the result.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.httpClient.actions.generation.HttpRequestUrlPathInfo
import com.intellij.httpClient.actions.generation.HttpRequestUrlQueryParameters
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.actions.generation.RequestUrlContextInfo
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.executor.util.partitionBySuccessAndErrors
import com.intellij.httpClient.executor.util.unwrapErrors
import com.intellij.httpClient.executor.util.unwrapSuccess
import com.intellij.httpClient.http.request.microservices.HttpRequestMicroservicesUtil
import com.intellij.httpClient.http.request.microservices.RequestContextData
import com.intellij.httpClient.http.request.microservices.computeContextFor
import com.intellij.httpClient.http.request.microservices.computeRequestQuery
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Segment

/**
 * Half-open range: for a segment from 3 to 5, offsets 3 and 4 are contained and 5 is not.
 */
internal infix fun Segment.contains(element: Int) = startOffset <= element && element < endOffset

internal val Editor.hasTemplates: Boolean
  get() {
    val templateState = TemplateManagerImpl.getTemplateState(this)
    // A template state that exists but has finished counts as no active template.
    return templateState != null && !templateState.isFinished
  }

public fun getGenerationRequestsFromUrlTargetInfos(
  project: Project,
  urlTargetInfos: List<UrlTargetInfo>
): FromUrlTargetInfosConversionResult {
  // Empty input yields a result with three empty lists, with no context or path work done.
  if (urlTargetInfos.isEmpty()) {
    return FromUrlTargetInfosConversionResult(emptyList(), emptyList(), emptyList())
  }

  // partition puts the targets matching the predicate first, so nonHttpInfos holds targets with a
  // supported non-HTTP method and no HTTP method.
  val (nonHttpInfos, httpInfos) = urlTargetInfos.partition { urlTargetInfo ->
    urlTargetInfo.hasKnownNonHttpMethod()
  }

  val withNonHttpContexts = nonHttpInfos.map { urlTargetInfo ->
    val contextInfo = RequestUrlContextInfo.createNonHttp(
      project = project,
      schemes = urlTargetInfo.schemes,
      authorities = urlTargetInfo.onlyExactAuthorities(),
      requestContext = RequestContextData.OnDemandRequestContext { computeContextFor(urlTargetInfo) }
    )
    // Both the success and the error are paired with the target, so later steps and reported
    // errors can still name their source.
    contextInfo.map { urlTargetInfo.withAdditionalInfo(it) }.mapError { urlTargetInfo.withAdditionalInfo(it) }
  }

  val withContexts = httpInfos.map { urlTargetInfo ->
    val contextInfo = RequestUrlContextInfo.create(
      project = project,
      schemes = urlTargetInfo.schemes,
      authorities = urlTargetInfo.onlyExactAuthorities(),
      requestContext = RequestContextData.OnDemandRequestContext { computeContextFor(urlTargetInfo) }
    )
    contextInfo.map { urlTargetInfo.withAdditionalInfo(it) }.mapError { urlTargetInfo.withAdditionalInfo(it) }
  }

  val (successes, errors) = (withContexts + withNonHttpContexts).partitionBySuccessAndErrors()

  // Targets whose context infos are equal share one map key and so end up in one generation
  // request.
  val urlsWithContexts = successes.groupBy { it.additionalInfo }.mapValues { (_, urlTargetsWithContexts) ->
    urlTargetsWithContexts.map { contextInfo ->
      val (urlTargetInfo) = contextInfo
      val pathInfo = HttpRequestUrlPathInfo.create(
        project,
        HttpRequestMicroservicesUtil.getHttpRequestUrlByUrlPath(urlTargetInfo.path),
        urlTargetInfo.methods.ifEmpty { UrlConstants.HTTP_METHODS },
        HttpRequestUrlQueryParameters.Raw { computeRequestQuery(urlTargetInfo) })
      pathInfo.mapError { urlTargetInfo.withAdditionalInfo(it) }
    }
  }

  // Path failures from all groups are collected here; only successful path infos are handed to
  // each request below.
  val invalidUrls = urlsWithContexts.values.flatMap { it.unwrapErrors() }
  val requests = urlsWithContexts.map { (requestContextInfo, urlPathInfo) ->
    HttpRequestUrlsGenerationRequest(urlPathInfo.unwrapSuccess(), requestContextInfo)
  }
  return FromUrlTargetInfosConversionResult(requests, errors, invalidUrls)
}

/**
 * Authorities that are not Authority.Exact are dropped, so a target with only such authorities
 * passes an empty list.
 */
private fun UrlTargetInfo.onlyExactAuthorities(): List<String> =
  authorities.mapNotNull { it as? Authority.Exact }.map { it.text }

// True when the target declares a method supported for execution but none of the HTTP methods
private fun UrlTargetInfo.hasKnownNonHttpMethod() =
  !RequestExecutionSupport.All.allSupportedMethods().intersect(methods).isEmpty() &&
  UrlConstants.HTTP_METHODS.intersect(methods).isEmpty()

/**
 * Pairs this target with a payload, which may be a context, a path info or an error.
 */
private fun <T> UrlTargetInfo.withAdditionalInfo(additionalInfo: T): UrlTargetInfoEx<T> = UrlTargetInfoEx(this, additionalInfo)
