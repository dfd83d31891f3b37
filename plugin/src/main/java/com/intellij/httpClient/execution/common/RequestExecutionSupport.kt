/*
 * Describes a pluggable way to run client requests and looks up the registered implementations.
 * Each implementation states which methods and schemes it serves, whether it needs a scheme, and
 * whether it accepts a given RequestContext. It also supplies the handler and converter for its
 * request type. The companion reads the extension point on every call, so each lookup sees the
 * extensions registered at that moment, and it maps a context, method or scheme to the matching
 * implementations.
 */
package com.intellij.httpClient.execution.common

import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.IntellijInternalApi
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly
import kotlin.streams.asSequence

interface RequestExecutionSupport<RequestType: CommonClientRequest> {
  fun supportedMethods() : Collection<String>

  /** The methods it runs in [project]; those of [supportedMethods] unless it says otherwise. */
  fun supportedMethods(project: Project?): Collection<String> = supportedMethods()

  fun canProcess(requestContext: RequestContext): Boolean

  val requestHandler: RequestHandler<RequestType>

  val requestConverter: RequestConverter<RequestType>

  /**
   * When true, getDefaultScheme returns the first entry of supportedSchemes as the default for
   * this implementation's methods.
   */
  val needsScheme: Boolean
    get() = false

  val supportedSchemes: List<String>
    get() = listOf()

  companion object All {

    @ApiStatus.Internal
    @IntellijInternalApi
    val EP_NAME: ExtensionPointName<RequestExecutionSupport<*>> =
      ExtensionPointName.create<RequestExecutionSupport<*>>("com.intellij.httpClient.requestExecutionSupport")

    private val LOG = Logger.getInstance(RequestExecutionSupport::class.java)

    // Only ignoreAssertions sets this, and it is reset when the given Disposable is disposed; it
    // is volatile so that forContext on any thread sees the change.
    @Volatile
    private var ignoreAssertions = false

    @IntellijInternalApi
    @TestOnly
    fun ignoreAssertions(disposable: Disposable) {
      ignoreAssertions = true
      Disposer.register(disposable, Disposable { ignoreAssertions = false })
    }

    // Every extension is asked. More than one match is reported through the logger's assertion
    // unless assertions are ignored, and the first match is still returned; null is returned when
    // nothing matches.
    fun forContext(requestContext: RequestContext): RequestExecutionSupport<*>? {
      val executionSupports = EP_NAME.extensions()
        .asSequence()
        .filter { it.canProcess(requestContext) }.toList()
      if (executionSupports.isEmpty()) {
        LOG.info("No suitable execution support is available for given context: $requestContext")
      }
      if (!ignoreAssertions) {
        LOG.assertTrue(executionSupports.size <= 1, "Ambiguous context $requestContext, too many suitable execution supports: ${executionSupports.map { it.javaClass.name }}")
      }
      return executionSupports.firstOrNull()
    }

    fun allSupportedMethods() : Collection<String> {
      return EP_NAME.extensions().asSequence()
        .flatMap { it.supportedMethods() }
        .distinct()
        .toList()
    }

    fun allSupportedMethods(project: Project): Collection<String> = allSupportedMethods()

    fun forSchema(schema: String): List<RequestExecutionSupport<*>> =
      EP_NAME.extensions().asSequence().filter { schema in it.supportedSchemes }.toList()

    fun forMethod(method: CharSequence?): List<RequestExecutionSupport<*>> {
      if (method == null) return emptyList()
      val strMethod = method.toString()
      return EP_NAME.extensions()
        .asSequence()
        .filter { it.supportedMethods().contains(strMethod)  }
        .toList()
    }

    // Takes the first extension, in extension-point order, that lists the method. If that
    // extension needs a scheme, its first supported scheme is returned, so with
    // HttpRequestRunSupport first for GET the result is "http"; otherwise the result is null.
    fun getDefaultScheme(method: String): String? {
      return EP_NAME.extensions().asSequence().firstOrNull {ext -> ext.supportedMethods().contains(method)}
        .let {
          if (it != null && it.needsScheme) {
            it.supportedSchemes.firstOrNull()
          }
          else {
            null
          }
        }
    }

    fun getDefaultScheme(method: String, project: Project): String? = getDefaultScheme(method)

    // The first method of the first extension listing the scheme.
    fun getDefaultMethod(scheme: String, project: Project): String? =
      forSchema(scheme).firstOrNull()?.supportedMethods()?.firstOrNull()
  }
}
