/*
 * Holds `launch` and `httpServer`, which the other test files use, and tests of launcher commands
 * on a temporary project folder. The commands tested are highlighting, applying a fix, going to a
 * request by name, resolving a variable, gutter markers and intentions. `launch` runs the launcher
 * in this process and collects its standard output. Every command here is therefore checked by its
 * printed text, and `fix` also by the file it wrote.
 */
package host

import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path

/** Runs the launcher on a project folder and returns what it printed. */
fun launch(project: Path, vararg args: String): String {
  val out = ByteArrayOutputStream()
  val previous = System.out
  // Everything printed goes to the buffer until the finally block puts the old stream back, even
  // when `Main.run` throws or the assertion fails.
  System.setOut(PrintStream(out, true))
  try {
    assertEquals(0, Main.run(listOf("--project", project.toString()) + args))
  }
  finally {
    System.setOut(previous)
  }
  return out.toString()
}

/** A started HTTP server on a free port of 127.0.0.1 whose [handler] answers every path. */
fun httpServer(handler: HttpHandler): HttpServer =
  HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/", handler)
    start()
  }

class LauncherTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `unknown command is refused`() {
    // `Main.run` is called directly here because `launch` requires exit code 0.
    assertEquals(2, Main.run(listOf("--project", dir.toString(), "no-such-command")))
  }

  @Test
  fun `highlight reports a duplicate file variable on both declarations with the rename fix`() {
    Files.writeString(dir.resolve("a.http"), "@host = a\n@host = b\n\nGET http://{{host}}/x\n")
    val out = launch(dir, "highlight", "a.http")
    assertTrue(out.contains("1:2-1:6 ERROR [] Variable 'host' is declared more than once\n    fix: Rename variable"), out)
    assertTrue(out.contains("2:2-2:6 ERROR [] Variable 'host' is declared more than once"), out)
    assertTrue(out.contains("2:2-2:6 INFORMATION [RAINBOW_0(HTTP_REQUEST_FILE_VARIABLE_NAME)]"), out)
    assertTrue(out.contains("4:14-4:18 WEAK_WARNING [] Variable refers to more than one declaration"), out)
  }

  @Test
  fun `fix renames the second declaration`() {
    Files.writeString(dir.resolve("a.http"), "@host = a\n@host = b\n\nGET http://{{host}}/x\n")
    val out = launch(dir, "fix", "a.http", "2:3", "Rename variable")
    assertEquals("@host = a\n@host1 = b\n\nGET http://{{host}}/x\n", out)
    assertEquals(out, Files.readString(dir.resolve("a.http")))
  }

  @Test
  fun `goto lists the requests with that name`() {
    Files.writeString(dir.resolve("a.http"), "### one\nGET http://example.com/a\n\n###\n# @name two\nPOST https://example.org/b\n")
    assertEquals("one: GET http://example.com (one from a)\n", launch(dir, "goto", "one"))
    assertEquals("two: POST https://example.org (two from a)\n", launch(dir, "goto", "two"))
  }

  @Test
  fun `resolve takes host from the private env file and markers show the override`() {
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"host": "public"}}""")
    Files.writeString(dir.resolve("http-client.private.env.json"), """{"dev": {"host": "private"}}""")
    Files.writeString(dir.resolve("a.http"), "@host = {{host}}\nGET http://{{host}}/x\n")
    // Position 2:15 falls inside `{{host}}` of the request. 1:10 is where `"host"` starts in the
    // private file, and the public file is not listed.
    assertEquals("http-client.private.env.json 1:10 \"host\": \"private\"\na.http 1:1 @host = {{host}}\n", launch(dir, "resolve", "a.http", "2:15"))
    assertEquals("1:2 Overrides the environment variable\n", launch(dir, "markers", "a.http"))
  }

  @Test
  fun `the environment chosen by the intention is kept for later launcher runs`() {
    Files.writeString(dir.resolve("http-client.env.json"), """{"prod": {"host": "example.org"}, "dev": {"host": "localhost"}}""")
    Files.writeString(dir.resolve("a.http"), "GET http://{{host}}/{{other}}\n")
    assertEquals("Select environment\nConvert to cURL and Copy\n", launch(dir, "intentions", "a.http", "1:1"))
    // The choices list `dev` before `prod`, although the env file has `prod` first.
    assertEquals("[popup] Select Environment: No Environment, dev, prod -> dev\n",
                 launch(dir, "intention", "a.http", "1:1", "environment", "--choose", "dev"))
    val out = launch(dir, "highlight", "a.http")
    assertTrue(out.contains("Unresolved variable 'other' in environment 'dev'"), out)
    assertTrue(!out.contains("'host'"), out)
  }
}
