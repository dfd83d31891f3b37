/*
 * Exercises the examples server mounted under /http-client/examples on the built-in server.
 * Requests reach it from a run of a request file through {{$exampleServer}}, from direct POSTs,
 * and over its WebSocket. Direct posts are answered only after scheduleRequest. The GraphQL parser
 * and executor are also checked on their own. post builds the URL from the built-in server's
 * current port and sends the body with the JDK client.
 */
package com.intellij.httpClient.examples.server

import com.intellij.httpClient.examples.server.GraphQLQuery.Operation
import host.launch
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.net.http.WebSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.TimeUnit

class HttpClientExamplesServerTest {
  @TempDir
  lateinit var dir: Path

  private val client = HttpClient.newHttpClient()

  private fun post(path: String, body: String): HttpResponse<String> {
    val uri = URI("http://localhost:${BuiltInServerManager.getInstance().port}/http-client/examples$path")
    return client.send(HttpRequest.newBuilder(uri).POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString())
  }

  @Test
  fun `run sends GRAPHQL requests to the examples server on the built-in server`() {
    // The file has three requests. The first is a GRAPHQL query with a JSON variables block. The
    // second is a GET of the endpoint whose response is saved to schema.graphql. The third is a
    // GRAPHQL query that the last assertion expects to get the malformed-request error.
    Files.writeString(dir.resolve("a.http"), """
      |GRAPHQL http://{{${'$'}exampleServer}}/graphql
      |
      |query getUser(${'$'}name: String) {
      |  getUser(userName: ${'$'}name) { name comments { text } }
      |}
      |
      |{"name": "Ann"}
      |
      |###
      |GET http://{{${'$'}exampleServer}}/graphql
      |
      |>> schema.graphql
      |
      |###
      |GRAPHQL http://{{${'$'}exampleServer}}/graphql
      |
      |query { getUser(userName: "Bob") { age } }
      |""".trimMargin())
    val out = launch(dir, "run", "a.http")
    val port = BuiltInServerManager.getInstance().port
    // {{$exampleServer}} expands to localhost, the built-in port and the examples path, as the
    // printed request line shows.
    assertTrue(out.contains("GRAPHQL http://localhost:$port/http-client/examples/graphql\n"), out)
    assertTrue(out.contains("\"getUser\": {\n      \"name\": \"Ann\",\n      \"comments\": [\n        {\n          \"text\": \"Hello, I\\u0027m Ann!\"\n"), out)
    assertTrue(Files.readString(dir.resolve("schema.graphql")).contains("type Query {\n    getUser(userName: String): User"))
    assertTrue(out.contains("{\n  \"error\": \"malformed GraphQL request\"\n}"), out)
  }

  @Test
  fun `the examples path answers only a request the run scheduled, once`() {
    // Without a scheduled request the path answers 403. scheduleRequest lets exactly one post
    // through, and the third post is refused again.
    assertEquals(403, post("/graphql", """{"query": "query { getUser(userName: \"A\") { name } }"}""").statusCode())
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    assertEquals("""{"data":{"getUser":{"name":"A"}}}""", post("/graphql", """{"query": "query { getUser(userName: \"A\") { name } }"}""").body())
    assertEquals(403, post("/graphql", """{"query": "query { getUser(userName: \"A\") { name } }"}""").statusCode())
  }

  @Test
  fun `the HTTP handler answers bad JSON with 400 and an unknown call with the GraphQL error`() {
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    val badJson = post("/graphql", "{query")
    assertEquals(400, badJson.statusCode())
    assertEquals("""{"error": "malformed JSON"}""", badJson.body())
    // A grant is used up by one request, so the second post needs its own scheduleRequest.
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    // The JSON here is valid, but getPost is not a known call, so the GraphQL error body comes
    // back.
    assertEquals("""{"error": "malformed GraphQL request"}""", post("/graphql", """{"query": "query { getPost(id: 1) { name } }"}""").body())
  }

  @Test
  fun `the parser reads operations, variables and selections, and refuses what it does not know`() {
    // The named mutation declares two String variables. The string argument keeps its quotes, and
    // selection fields without sub-selections are paired with null.
    val named = GraphQLParser("mutation add(\$u: String, \$t: String) { newComment(userName: \$u, text: \"hi there\") { text by } }").parseQuery()!!
    assertEquals(Operation.MUTATION, named.operation)
    assertEquals("add", named.name)
    assertEquals(mapOf("u" to "String", "t" to "String"), named.params)
    assertEquals("newComment", named.call.name)
    assertEquals("\"hi there\"", named.call.parameters["text"])
    assertEquals(listOf("text" to null, "by" to null), named.call.body!!.fields)
    // Both of these parse to null: a named query with no variable list, and a fragment definition.
    assertNull(GraphQLParser("query named { getUser(userName: \"A\") { name } }").parseQuery())
    assertNull(GraphQLParser("fragment f on User { name }").parseQuery())
  }

  @Test
  fun `the executor resolves variables and checks each selection`() {
    // The executor knows only the two query functions mapped here, so the mutation below gives
    // null.
    val executor = GraphQLExecutor(mapOf(Operation.QUERY to mapOf("getUser" to GetUserFunction, "getCommentsWith" to GetCommentsWithFunction)))
    fun run(query: String, variables: Map<String, String>? = null) = executor.execute(GraphQLParser(query).parseQuery()!!, variables)
    assertEquals(GraphQLResponse.Single(mapOf("getUser" to mapOf("name" to "Ann"))),
                 run("query q(\$n: String) { getUser(userName: \$n) { name } }", mapOf("n" to "Ann")))
    assertNull(run("query q(\$n: String) { getUser(userName: \$n) { name } }"))
    // Asking for likes under comments gives null, since each selection is checked against the
    // fields that are returned.
    assertNull(run("query { getUser(userName: \"A\") { comments { text likes } } }"))
    assertNull(run("mutation { newComment(userName: \"A\", text: \"B\") { text } }"))
    val comments = (run("query { getCommentsWith(text: \"cats\") { text } }") as GraphQLResponse.Single).data!!["getCommentsWith"] as List<*>
    // Five comments mention cats, and each result map holds only the selected text key.
    assertEquals(5, comments.size)
    assertTrue(comments.all { (it as Map<*, *>).keys == setOf("text") && (it["text"] as String).contains("cats") })
  }

  @Test
  fun `serve starts the built-in server, whose examples WebSocket repeats each message`() {
    val out = launch(dir, "serve", "--seconds", "0")
    val port = BuiltInServerManager.getInstance().port
    assertEquals("Built-in server: http://localhost:$port/\n", out)
    val received = mutableListOf<String>()
    val done = CompletableFuture<Unit>()
    HttpClientExampleServerManager.getInstance().scheduleRequest()
    // The listener collects text frames and asks for one more after each. It completes the future
    // on the third message: two echoes and one error.
    val socket = client.newWebSocketBuilder().buildAsync(URI("ws://localhost:$port/http-client/examples/ws"), object : WebSocket.Listener {
      override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
        received += data.toString()
        if (received.size == 3) done.complete(Unit)
        webSocket.request(1)
        return null
      }
    }).get(10, TimeUnit.SECONDS)
    socket.sendText("""{"message": "a \"b\"", "repeat": 2}""", true).get(10, TimeUnit.SECONDS)
    socket.sendText("not json", true).get(10, TimeUnit.SECONDS)
    done.get(10, TimeUnit.SECONDS)
    // repeat 2 sends the message back twice without the repeat field, and text that is not JSON
    // gets the malformed JSON error.
    assertEquals(listOf("""{"message": "a \"b\""}""", """{"message": "a \"b\""}""", """{"error": "malformed JSON"}"""), received)
    socket.sendClose(WebSocket.NORMAL_CLOSURE, "").get(10, TimeUnit.SECONDS)
  }
}
