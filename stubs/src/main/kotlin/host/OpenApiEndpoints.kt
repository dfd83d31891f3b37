// Stand-in for the host IDE: the endpoints the project declares, read from its OpenAPI files (a `*.json` whose
// top-level object has `openapi` and `paths`): one per operation, with the schemes and base path of the
// `servers` URLs, the path (`{name}` segments are variables), the method and the request body's content types;
// it leads to the operation's key in the file.
package host

import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlTargetInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path

object OpenApiEndpoints {
  fun targets(project: Project): List<UrlTargetInfo> {
    val files = Files.walk(Path.of(project.basePath!!)).use { paths -> paths.filter { it.toString().endsWith(".json") && Files.isRegularFile(it) }.sorted().toList() }
    return files.flatMap { path ->
      val file = LocalFileSystem.getInstance().findFileByNioFile(path)?.let { PsiManager.getInstance(project).findFile(it) }
      val root = (file as? JsonFile)?.topLevelValue as? JsonObject
      val paths = root?.findProperty("paths")?.value as? JsonObject
      if (root?.findProperty("openapi") == null || paths == null) emptyList() else targets(root, paths)
    }
  }

  private fun targets(root: JsonObject, paths: JsonObject): List<UrlTargetInfo> {
    val servers = (root.findProperty("servers")?.value as? JsonArray)?.valueList.orEmpty()
      .mapNotNull { ((it as? JsonObject)?.findProperty("url")?.value as? JsonStringLiteral)?.value?.let { url -> runCatching { URI(url) }.getOrNull() } }
    val schemes = servers.mapNotNull { it.scheme }.distinct()
    val basePath = servers.firstOrNull()?.path.orEmpty().removeSuffix("/")
    return paths.propertyList.flatMap { pathProperty ->
      val path = UrlPath((basePath + pathProperty.name).split('/').drop(1).map {
        if (it.startsWith("{") && it.endsWith("}")) UrlPath.PathSegment.Variable(it.substring(1, it.length - 1)) else UrlPath.PathSegment.Exact(it)
      })
      (pathProperty.value as? JsonObject)?.propertyList.orEmpty().filter { it.name.uppercase() in UrlConstants.HTTP_METHODS }.map { operation ->
        val requestBody = (operation.value as? JsonObject)?.findProperty("requestBody")?.value as? JsonObject
        val content = requestBody?.findProperty("content")?.value as? JsonObject
        UrlTargetInfo(schemes, path, setOf(operation.name.uppercase()), content?.propertyList.orEmpty().map { it.name }, operation.nameElement)
      }
    }
  }
}
