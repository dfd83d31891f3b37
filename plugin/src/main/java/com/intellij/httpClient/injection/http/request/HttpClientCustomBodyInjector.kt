package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.extensions.ExtensionPointName

import org.jetbrains.annotations.ApiStatus

/**
 * Custom provider of body injections.
 *
 * See [GraphQLBodyInjector] or [WebSocketBodyInjector] for example implementations.
 */
@ApiStatus.Experimental
interface HttpClientCustomBodyInjector {
  companion object {
    /**
     * findApplicable walks this extension list in order and returns the first injector whose
     * isApplicable is true. An overlapping injector later in the list is never reached.
     */
    private val EP_NAME = ExtensionPointName<HttpClientCustomBodyInjector>("com.intellij.httpClient.injection.request.customBodyInjector")

    /**
     * Returns the first successfully applicable [HttpClientCustomBodyInjector] or `null` otherwise.
     *
     * @param request to be checked
     */
    fun findApplicable(request: HttpRequest) = EP_NAME.extensionList.firstOrNull { it.isApplicable(request) }
  }

  /**
   * Checks if this [HttpClientCustomBodyInjector] can provide a language injection for the given [request].
   *
   * @see findApplicable
   */
  fun isApplicable(request: HttpRequest): Boolean

  /**
   * Provides the language injection.
   *
   * @param registrar [MultiHostRegistrar] to register with
   * @param message [HttpRequestMessagesGroup] containing the body to be injected
   */
  fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup)
}
