// Stand-in for the host IDE: the endpoints the project declares, read from its OpenAPI files (a `*.json` whose
// top-level object has `openapi` and `paths`): one per operation, with the schemes, authorities and base path of the
// `servers` URLs, the path (`{name}` segments are variables), the method, the query parameters, the request body's
// content types and its OpenAPI model (parameters, body schemas, the file's `components.schemas`); it leads to the
// operation's key in the file.
package host

import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue
import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasEndpointPath
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasParameter
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasProperty
import com.intellij.microservices.oas.OasRequestBody
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaFormat
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.url.Authority
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlQueryParameter
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path

object OpenApiEndpoints {
  fun targets(project: Project): List<UrlTargetInfo> {
    // Only `.json` files are read, whereas OpenAPI documents may also be written in YAML, which
    // the IDE's OpenAPI support reads as well.
    val files = Files.walk(Path.of(project.basePath!!)).use { paths -> paths.filter { it.toString().endsWith(".json") && Files.isRegularFile(it) }.sorted().toList() }
    return files.flatMap { path ->
      val file = LocalFileSystem.getInstance().findFileByNioFile(path)?.let { PsiManager.getInstance(project).findFile(it) }
      val root = (file as? JsonFile)?.topLevelValue as? JsonObject
      val paths = root?.findProperty("paths")?.value as? JsonObject
      // A file needs an `openapi` key, so Swagger 2.0 documents, which carry `swagger` instead,
      // give no endpoints here.
      if (root?.findProperty("openapi") == null || paths == null) emptyList() else targets(root, paths)
    }
  }

  private fun targets(root: JsonObject, paths: JsonObject): List<UrlTargetInfo> {
    // A server URL with `{variable}` parts, which OpenAPI allows, fails java.net.URI parsing and
    // is dropped here.
    val servers = (root.findProperty("servers")?.value as? JsonArray)?.valueList.orEmpty()
      .mapNotNull { ((it as? JsonObject)?.findProperty("url")?.value as? JsonStringLiteral)?.value?.let { url -> runCatching { URI(url) }.getOrNull() } }
    val schemes = servers.mapNotNull { it.scheme }.distinct()
    val authorities = servers.mapNotNull { it.authority }.distinct().map { Authority.Exact(it) }
    // Only the first server's path becomes the base path, though each OpenAPI server URL may carry
    // its own.
    val basePath = servers.firstOrNull()?.path.orEmpty().removeSuffix("/")
    val components = (root.findProperty("components")?.value as? JsonObject)?.findProperty("schemas")?.value as? JsonObject
    val schemas = OasComponents(components?.propertyList.orEmpty().mapNotNull { p -> schema(p.value)?.let { p.name to it } }.toMap())
    return paths.propertyList.flatMap { pathProperty ->
      val path = UrlPath((basePath + pathProperty.name).split('/').drop(1).map {
        if (it.startsWith("{") && it.endsWith("}")) UrlPath.PathSegment.Variable(it.substring(1, it.length - 1)) else UrlPath.PathSegment.Exact(it)
      })
      (pathProperty.value as? JsonObject)?.propertyList.orEmpty().filter { it.name.uppercase() in UrlConstants.HTTP_METHODS }.map { operation ->
        val requestBody = (operation.value as? JsonObject)?.findProperty("requestBody")?.value as? JsonObject
        val content = requestBody?.findProperty("content")?.value as? JsonObject
        val parameters = ((operation.value as? JsonObject)?.findProperty("parameters")?.value as? JsonArray)?.valueList.orEmpty().mapNotNull {
          val name = string(it, "name") ?: return@mapNotNull null
          OasParameter(name, OasParameterIn.entries.find { e -> e.name == string(it, "in")?.uppercase() }, schema((it as JsonObject).findProperty("schema")?.value))
        }
        val body = content?.let { c -> OasRequestBody(c.propertyList.associate { it.name to schema((it.value as? JsonObject)?.findProperty("schema")?.value) }) }
        val oas = OpenApiSpecification(listOf(OasEndpointPath(listOf(OasOperation(parameters, body)))), schemas)
        UrlTargetInfo(schemes, path, setOf(operation.name.uppercase()), content?.propertyList.orEmpty().map { it.name }, operation.nameElement,
                      authorities, parameters.filter { it.inPlace == OasParameterIn.QUERY }.map { UrlQueryParameter(it.name) }, oas)
      }
    }
  }

  private fun string(value: JsonValue?, name: String): String? = ((value as? JsonObject)?.findProperty(name)?.value as? JsonStringLiteral)?.value

  /** The schema [value] describes; `$ref` is kept as the reference, `properties`, `items` and `enum` are read. */
  private fun schema(value: JsonValue?): OasSchema? {
    val o = value as? JsonObject ?: return null
    return OasSchema(
      OasSchemaType.entries.find { it.name == string(o, "type")?.uppercase() },
      OasSchemaFormat.entries.find { it.name == string(o, "format")?.uppercase() },
      items = schema(o.findProperty("items")?.value),
      properties = (o.findProperty("properties")?.value as? JsonObject)?.propertyList?.mapNotNull { p -> schema(p.value)?.let { OasProperty(p.name, it) } },
      enum = (o.findProperty("enum")?.value as? JsonArray)?.valueList?.mapNotNull { (it as? JsonStringLiteral)?.value },
      reference = string(o, "\$ref"),
    )
  }
}
