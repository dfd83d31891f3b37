// Stand-in for the host IDE API (microservices OpenAPI support): the OpenAPI model of an endpoint, as
// host.OpenApiEndpoints reads it from an OpenAPI file: its path with its operation (query and other parameters,
// request body schemas by content type) and the file's component schemas. A schema that is only a `$ref` has no
// type and keeps the reference.
package com.intellij.microservices.oas

import com.intellij.microservices.url.UrlTargetInfo

enum class OasSchemaType { BOOLEAN, OBJECT, ARRAY, NUMBER, STRING, INTEGER }

/** The formats the plug-in tells apart (others are read as none). */
enum class OasSchemaFormat { UUID }

enum class OasParameterIn { QUERY, PATH, HEADER, COOKIE }

class OasSchema(
  val type: OasSchemaType?,
  val format: OasSchemaFormat? = null,
  val default: Any? = null,
  val items: OasSchema? = null,
  val properties: List<OasProperty>? = null,
  val enum: List<String>? = null,
  val reference: String? = null,
  val required: List<String>? = null,
)

class OasProperty(val name: String, val schema: OasSchema)

class OasParameter(val name: String, val inPlace: OasParameterIn?, val schema: OasSchema?)

class OasRequestBody(val content: Map<String, OasSchema?>)

class OasOperation(val parameters: List<OasParameter>, val requestBody: OasRequestBody?)

class OasEndpointPath(val operations: List<OasOperation>)

class OasComponents(val schemas: Map<String, OasSchema>)

class OpenApiSpecification(val paths: List<OasEndpointPath>, val components: OasComponents?)

object OasSpecificationProvider {
  @JvmStatic
  fun getOasSpecification(urlTargetInfo: UrlTargetInfo): OpenApiSpecification? = urlTargetInfo.specification
}
