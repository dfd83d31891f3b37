// Stand-in for the host IDE API (microservices OpenAPI support): the request body schema of the one path of a
// specification, for a content type.
package com.intellij.microservices.oas.serialization

import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OpenApiSpecification

fun findSinglePathRequestBodyData(oas: OpenApiSpecification, contentType: String): OasSchema? =
  oas.paths.singleOrNull()?.operations?.firstNotNullOfOrNull { it.requestBody?.content?.get(contentType) }
