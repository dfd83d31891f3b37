/*
 * Extension point for custom body injection in HTTP requests: an implementation claims a request
 * via isApplicable, then registers injected fragments for a message group via provideInjection.
 */
package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.extensions.ExtensionPointName
import kotlin.streams.asSequence
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
interface HttpClientCustomBodyInjector {

  fun isApplicable(request: HttpRequest): Boolean

  fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup)

  companion object {

    private val EP_NAME = ExtensionPointName.create<HttpClientCustomBodyInjector>(
      "com.intellij.httpClient.injection.request.customBodyInjector"
    )

    fun findApplicable(request: HttpRequest): HttpClientCustomBodyInjector? {
      // Extensions are checked in registration order, so the first that accepts the request wins;
      // null means no injector applies.
      return EP_NAME.extensions().asSequence().firstOrNull { it.isApplicable(request) }
    }

  }
}
