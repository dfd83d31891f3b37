package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.HttpRequestPresentableError
import com.intellij.httpClient.actions.generation.HttpRequestUrlContextError
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.microservices.url.UrlTargetInfo

/** An endpoint with what was found out about it. */
data class UrlTargetInfoEx<T>(val urlTargetInfo: UrlTargetInfo, val additionalInfo: T)

/** The requests to generate for endpoints; the endpoints whose schemes or authorities are wrong, and those whose URL is. */
class FromUrlTargetInfosConversionResult(
  val requests: List<HttpRequestUrlsGenerationRequest>,
  val errors: List<UrlTargetInfoEx<HttpRequestUrlContextError>>,
  val invalidUrls: List<UrlTargetInfoEx<HttpRequestPresentableError>>,
)
