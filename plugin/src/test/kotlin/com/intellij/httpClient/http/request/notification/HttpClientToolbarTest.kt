/*
 * Drives the panels through the launcher, which prints them as [action], [combo], [panel], [link]
 * and [button] lines, clicks with --click and picks popup entries with --choose. Settings made by
 * one launch, such as the chosen environment or a dismissed banner, are read back by a later
 * launch on the same temp dir. Some tests open the project in-process with Host and call services
 * directly instead.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.httpClient.http.request.environment.liveTemplates.HttpRequestEnvironmentTemplateContextType
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Host
import host.httpServer
import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.PosixFilePermissions
import java.util.concurrent.CopyOnWriteArrayList

/** The panels above request files, the environment files they create, and the GraphQL banner, through the launcher. */
class HttpClientToolbarTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Returns the written path, which the read-only test needs in order to change permissions.
   */
  private fun write(name: String, text: String) = Files.writeString(dir.resolve(name), text)

  private fun env() = Files.readString(dir.resolve("http-client.env.json"))

  @Test
  fun `the toolbar lists its actions and environments, and choosing one keeps it for the file`() {
    write("http-client.env.json", """{"dev": {"host": "d"}, "prod": {"host": "p"}}""")
    write("requests.http", "GET http://localhost/{{host}}\n")
    val out = launch(dir, "notifications", "requests.http")
    assertTrue(out.contains("  [action] Show HTTP Requests History\n  [action] Convert to cURL and Copy\n  [action] Convert\n  [action] Run All Requests in File\n"), out)
    assertTrue(out.contains("  [combo] No Environment: No Environment, dev (Select | Edit Public | Edit Private), prod (Select | Edit Public | Edit Private), " +
                            "Select Before Run, Create Environment File (Public Environment File | Private Environment File)"), out)
    launch(dir, "notifications", "requests.http", "--click", "prod")
    // Column 26 is inside "host"; after the prod click, a fresh launch resolves it to prod's value
    // at 1:33, so the choice was kept for the file.
    assertEquals("http-client.env.json 1:33 \"host\": \"p\"\n", launch(dir, "resolve", "requests.http", "1:26"))
    // Column 9 of the env file is the brace that opens dev's object, which is where Edit Public
    // navigates.
    assertTrue(launch(dir, "notifications", "requests.http", "--click", "dev > Edit Public").endsWith("[navigate] ${dir.resolve("http-client.env.json")} 1:9\n"))
  }

  @Test
  fun `the toolbar's buttons run every request, copy the top one as cURL and insert the chosen request template`() {
    // The handler runs on server threads, so paths go into a thread-safe list; a length of -1
    // sends the headers with no body.
    val paths = CopyOnWriteArrayList<String>()
    val server = httpServer { exchange -> paths += exchange.requestURI.path; exchange.sendResponseHeaders(200, -1); exchange.close() }
    val url = "http://127.0.0.1:${server.address.port}"
    try {
      write("requests.http", "GET $url/one\n\n###\nGET $url/two\n")
      launch(dir, "notifications", "requests.http", "--click", "Run All Requests in File")
      // Run All sends every request in file order, so the server sees /one before /two.
      assertEquals(listOf("/one", "/two"), paths)
    }
    finally {
      // Runs in finally so the server goes down even when the run assertion fails.
      server.stop(0)
    }
    assertTrue(launch(dir, "notifications", "requests.http", "--click", "Convert to cURL and Copy").contains("[clipboard] curl '$url/one'\n"))
    launch(dir, "notifications", "requests.http", "--click", "Add Request", "--choose", "POST Request with a Text Body")
    // The chosen template is inserted at the start of the file, ahead of the existing request.
    assertTrue(Files.readString(dir.resolve("requests.http")).startsWith("POST http://localhost:80/api/item\n"))
  }

  @Test
  fun `a new environment file comes from the template, and later environments get the next free name`() {
    write("requests.http", "GET http://localhost/\n")
    launch(dir, "action", "HTTPClientNewEnvironmentFile", "requests.http")
    assertEquals("{\n  \"dev\": {\n    \"name\": \"value\"\n  }\n}\n", env())
    launch(dir, "action", "HTTPClientNewEnvironmentFile", "requests.http")
    // A second run keeps dev and appends dev1 after it.
    assertEquals("{\n  \"dev\": {\n    \"name\": \"value\"\n  },\n  \"dev1\": {\n    \"name\": \"value\"\n  }\n}\n", env())
    // With dev3 present the new environment is dev4, placed after dev3, although dev2 is unused.
    write("http-client.env.json", """{"dev": {}, "dev1": {}, "devops": {}, "dev3": {}}""")
    launch(dir, "action", "HTTPClientNewEnvironmentFile", "requests.http")
    assertTrue(env().contains("\"dev3\": {},\n  \"dev4\": {\n    \"name\": \"value\"\n  }\n}"), env())
    // An empty file is treated like a missing one and gets the template's single dev environment.
    write("http-client.env.json", "")
    launch(dir, "action", "HTTPClientNewEnvironmentFile", "requests.http")
    assertEquals("{\n  \"dev\": {\n    \"name\": \"value\"\n  }\n}\n", env())
    launch(dir, "action", "HTTPClientNewEnvironmentFile", "requests.http", "--choose", "Private")
    assertTrue(Files.readString(dir.resolve("http-client.private.env.json")).contains("\"dev\": {\n    \"name\": \"value\""))
  }

  @Test
  fun `the unresolved variable fix creates the environment file with the variable and selects its environment`() {
    write("requests.http", "GET http://localhost/{{host}}\n")
    // Column 24 is the h of {{host}}; the fix writes the variable into a new dev environment, and
    // the later highlight finds it resolved, so dev was selected.
    launch(dir, "fix", "requests.http", "1:24", "Create environment file")
    assertEquals("{\n  \"dev\": {\n    \"host\": \"value\"\n  }\n}\n", env())
    assertFalse(launch(dir, "highlight", "requests.http").contains("Unresolved variable"))
  }

  @Test
  fun `a read-only environment file is not changed`() {
    write("requests.http", "GET http://localhost/\n")
    val file = write("http-client.env.json", """{"dev": {}}""")
    // Uses POSIX permissions, so this test needs a file system that supports them; the action
    // reports a hint and leaves the text as it was.
    Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("r--r--r--"))
    assertTrue(launch(dir, "action", "HTTPClientNewEnvironmentFile", "requests.http").contains("[hint] File $file is read-only"))
    assertEquals("""{"dev": {}}""", env())
  }

  @Test
  fun `the GraphQL banner shows for GraphQL requests when asked for, until it is dismissed`() {
    write("g.http", "GRAPHQL http://localhost/graphql\n\nquery { a }\n")
    write("r.http", "GET http://localhost/\n")
    // The banner appears only with this registry flag set, and only for a file with a GRAPHQL
    // request.
    val promote = arrayOf("--registry", "http.client.promote.jsgraphql.plugin=true")
    assertTrue(launch(dir, "notifications", "g.http", *promote).startsWith("[panel] Install the GraphQL plug-in"))
    assertFalse(launch(dir, "notifications", "r.http", *promote).contains("GraphQL"))
    assertFalse(launch(dir, "notifications", "g.http").contains("GraphQL"))
    // Dismissing is kept: a later launch with the flag shows no banner.
    launch(dir, "notifications", "g.http", *promote, "--click", "Don't Show Again")
    assertFalse(launch(dir, "notifications", "g.http", *promote).contains("GraphQL"))
  }

  @Test
  fun `environment templates are offered in environment files by where the caret is`() {
    val text = """{"dev": {"host": "x", "port": 80}, }"""
    write("http-client.private.env.json", text)
    write("other.json", text)
    val project = Host.openProject(dir)
    // Finds the named file in the opened project and asks the context type whether template
    // expansion at that offset applies there.
    fun inContext(type: HttpRequestEnvironmentTemplateContextType, name: String, offset: Int) =
      type.isInContext(TemplateActionContext.expanding(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(dir.resolve(name))!!)!!, offset))
    val inEnvironment = text.indexOf("80")
    // Points at the space after the comma that follows dev's object, inside the root object but
    // outside any environment.
    val inRoot = text.lastIndexOf(", }") + 1
    assertTrue(inContext(HttpRequestEnvironmentTemplateContextType.Environment.Private(), "http-client.private.env.json", inEnvironment))
    assertFalse(inContext(HttpRequestEnvironmentTemplateContextType.Environment.Private(), "other.json", inEnvironment))
    assertFalse(inContext(HttpRequestEnvironmentTemplateContextType.Environment.All(), "http-client.private.env.json", inRoot))
    assertTrue(inContext(HttpRequestEnvironmentTemplateContextType.ObjectForEnvironments(), "http-client.private.env.json", inRoot))
    assertFalse(inContext(HttpRequestEnvironmentTemplateContextType.General(), "http-client.private.env.json", text.indexOf("host")))
    assertFalse(inContext(HttpRequestEnvironmentTemplateContextType.General(), "other.json", inRoot))
  }

  @Test
  fun `the Examples link opens an example as a scratch file, and what's new until it has been opened`() {
    write("requests.http", "GET http://localhost/\n")
    Host.openProject(dir)
    // Stores version 0, so What's new is listed among the examples.
    PropertiesComponent.getInstance().setValue(WHATS_NEW_VERSION, 0, 0)
    val example = launch(dir, "notifications", "requests.http", "--click", "Examples", "--choose", "WebSocket Requests")
    assertTrue(example.contains("[popup] Examples: GraphQL Requests, WebSocket Requests, What's new -> WebSocket Requests"), example)
    assertTrue(example.contains("[file] .idea/scratches/websocket-requests.http\n### Echo"), example)
    val whatsNew = launch(dir, "notifications", "requests.http", "--click", "Examples", "--choose", "What's new")
    // The launcher prints the opened What's new file as "[open] path", and the path is taken from
    // that line.
    val file = Regex("""\[open] (.*/whats-new.http)""").find(whatsNew)!!.groupValues[1]
    assertFalse(launch(dir, "highlight", file).contains("ERROR"))
    // Once opened, What's new is no longer listed, so the popup ends with WebSocket Requests.
    assertTrue(launch(dir, "notifications", "requests.http", "--click", "Examples").contains("[popup] Examples: GraphQL Requests, WebSocket Requests ->"))
  }

  @Test
  fun `what's new is needed while the stored version is below 4`() {
    Host.openProject(dir)
    PropertiesComponent.getInstance().setValue(WHATS_NEW_VERSION, 3, 0)
    assertTrue(HttpClientNotificationWhatsNewService.getInstance().isWhatsNewNeeded())
    // At the boundary, a stored 4 is no longer below 4, so What's new is not needed.
    PropertiesComponent.getInstance().setValue(WHATS_NEW_VERSION, 4, 0)
    assertFalse(HttpClientNotificationWhatsNewService.getInstance().isWhatsNewNeeded())
  }

  @Test
  fun `the converter promotion shows for a promoted plug-in that is not installed, until it is hidden`() {
    write("requests.http", "GET http://localhost/\n")
    // Names a plug-in id that is not installed, which turns on the converter promotion.
    val promote = arrayOf("--registry", "http.client.promoted.plugin.id=some.plugin")
    assertFalse(launch(dir, "notifications", "requests.http").contains("[button] Hide"))
    assertTrue(launch(dir, "notifications", "requests.http", *promote).contains("  [link] Convert collections of other API clients\n  [button] Hide\n"))
    launch(dir, "notifications", "requests.http", *promote, "--click", "Hide")
    assertFalse(launch(dir, "notifications", "requests.http", *promote).contains("[button] Hide"))
  }

  private companion object {
    /**
     * The PropertiesComponent key holding the last What's new version; the tests set it directly.
     */
    const val WHATS_NEW_VERSION = "http.client.last.whats.new.version"
  }
}
