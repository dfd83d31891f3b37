/*
 * Runs WEBSOCKET and GRAPHQL requests from .http text through the launcher and checks the console
 * text it returns, mostly by where pieces of text stand relative to each other. Each test gets a
 * fresh temporary directory, and run writes the request there and launches it; one test starts its
 * own Netty WebSocket server on a free local port. The other tests call parts directly: the queue
 * of outgoing message parts, header value parsing, splitting streamed chunks into lines, and the
 * per-project input history that a run fills with typed input.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message
import com.intellij.httpClient.execution.impl.engineV2.NettyHeader
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.LinearMessages
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.PartType
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.RawMessagePart
import com.intellij.httpClient.http.request.run.HttpResponseLine
import com.intellij.httpClient.http.request.run.TransformToLinesCollector
import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInputHistory
import com.intellij.httpClient.http.request.run.console.HttpClientBidiClientMessagesInputHistory.EntryLanguage
import host.Host
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpServerCodec
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler
import host.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** WebSocket and GraphQL-over-WebSocket requests against the examples server, through the launcher's `run`. */
class WebSocketClientRequestTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Every call overwrites a.http in the same directory, so the output belongs only to the text
   * just passed; options go after the file name.
   */
  private fun run(text: String, vararg options: String): String {
    Files.writeString(dir.resolve("a.http"), text)
    return launch(dir, "run", "a.http", *options)
  }

  @Test
  fun `messages go in order, one held back until the server answered, and every answer and the close are shown`() {
    // The first message asks for two answers, and the wait-for-server separator holds the second
    // message back until a server message arrives.
    val out = run("WEBSOCKET ws://{{\$exampleServer}}/ws\nContent-Type: application/json\n\n{\"message\": \"one\", \"repeat\": 2}\n=== wait-for-server\n{\"message\": \"two\"}\n")
    assertTrue(out.contains("WebSocket: HTTP/1.1 101 Switching Protocols\n"), out)
    val one = out.indexOf("{\"message\": \"one\", \"repeat\": 2}")
    // Answers are printed pretty with two-space indentation, so this pattern finds the two answers
    // and not the sent message, which stays on one line.
    val answers = Regex("\n  \"message\": \"one\"\n").findAll(out).map { it.range.first }.toList()
    val two = out.indexOf("\n{\"message\": \"two\"}")
    assertEquals(2, answers.size, out)
    // The first answer standing before "two" is what shows that the second message was held back
    // for it.
    assertTrue(one >= 0 && answers.all { it > one } && answers.first() < two, out)
    assertTrue(out.indexOf("\n  \"message\": \"two\"\n") > two, out)
    assertTrue(out.trimEnd().endsWith("Connection closed"), out)
  }

  @Test
  fun `a message held for the server waits for the answer to the message before it, not for an earlier server message`() {
    // Greets each client on connecting, answers `slow:X` with answer:X half a second later and anything else at once.
    val group = NioEventLoopGroup(1)
    val server = ServerBootstrap().group(group).channel(NioServerSocketChannel::class.java).childHandler(object : ChannelInitializer<SocketChannel>() {
      override fun initChannel(channel: SocketChannel) {
        channel.pipeline().addLast(HttpServerCodec(), HttpObjectAggregator(65536), WebSocketServerProtocolHandler("/ws"), object : SimpleChannelInboundHandler<TextWebSocketFrame>() {
          override fun userEventTriggered(context: ChannelHandlerContext, event: Any) {
            if (event is WebSocketServerProtocolHandler.HandshakeComplete) context.writeAndFlush(TextWebSocketFrame("hello"))
          }

          override fun channelRead0(context: ChannelHandlerContext, frame: TextWebSocketFrame) {
            // Destructuring needs at least two parts, so every message the client sends in this
            // test carries a colon.
            val (kind, text) = frame.text().split(':')
            if (kind != "slow") context.writeAndFlush(TextWebSocketFrame("echo:$text"))
            else context.executor().schedule({ context.writeAndFlush(TextWebSocketFrame("answer:$text")) }, 500, TimeUnit.MILLISECONDS)
          }
        })
      }
    }).bind("127.0.0.1", 0).sync().channel()
    try {
      // Binding to port 0 lets the system pick a free port, which is read back here from the bound
      // channel.
      val port = (server.localAddress() as InetSocketAddress).port
      // The greeting arrives first; if it released last:C, that line would be printed before
      // answer:B, which comes half a second later.
      val out = run("WEBSOCKET ws://127.0.0.1:$port/ws\n\nslow:B\n=== wait-for-server\nlast:C\n")
      assertTrue(out.indexOf("answer:B") in 0 until out.indexOf("\nlast:C"), out)
    }
    finally {
      // Stops the event loop with no quiet period and at most a second's wait, also when an
      // assertion has failed.
      group.shutdownGracefully(0, 1, TimeUnit.SECONDS)
    }
  }

  @Test
  fun `a handler script's subscriber gets every message on both engines while the console shows them`() {
    // The registry value switches the script engine, so the same script runs once with Rhino and
    // once with the other engine.
    for (rhino in listOf("false", "true")) {
      val out = run("WEBSOCKET ws://{{\$exampleServer}}/ws\nContent-Type: application/json\n\n{\"message\": \"one\"}\n===\n{\"message\": \"two\"}\n\n" +
                    "> {% response.body.onEachMessage(m => client.log(\"got \" + JSON.parse(m).message), () => client.log(\"done\")) %}\n",
                    "--registry", "http.client.js.rhino=$rhino")
      // The subscriber logs each message in order, and the second callback runs once the stream
      // completes.
      assertTrue(out.contains("got one\ngot two\n") && out.contains("done"), out)
      assertTrue(out.contains("\n  \"message\": \"two\"\n"), out)
    }
  }

  @Test
  fun `a line typed into the input is sent, answered and kept in the history, and malformed JSON gets the server's error`() {
    // The body "{not json" is sent from the file, and --input types one more line into the running
    // session.
    val out = run("WEBSOCKET ws://{{\$exampleServer}}/ws\nContent-Type: application/json\n\n{not json\n", "--input", """{"message": "hi"}""")
    assertTrue(out.contains("\"error\": \"malformed JSON\""), out)
    assertTrue(out.contains("\n{\"message\": \"hi\"}"), out)
    assertTrue(out.contains("  \"message\": \"hi\"\n"), out)
    // The history belongs to the project, so opening the same directory reaches the entry the run
    // stored; index 0 is the newest.
    val history = HttpClientBidiClientMessagesInputHistory.getInstance(Host.openProject(dir))
    assertEquals("""{"message": "hi"}""", history.historyAt(0)?.text)
    assertEquals(EntryLanguage.JSON, history.historyAt(0)?.language)
  }

  @Test
  fun `a GraphQL query over WebSocket streams the data and the run ends when the server completes`() {
    val out = run("GRAPHQL ws://{{\$exampleServer}}/graphql-ws\n\nquery getUser(\$name: String) { getUser(userName: \$name) { name } }\n\n{\"name\": \"Ann\"}\n")
    assertTrue(out.contains("\"type\": \"connection_ack\""), out)
    assertTrue(out.contains("\"getUser\": {\n        \"name\": \"Ann\"\n      }"), out)
    // The complete message is followed directly by the close, so the run stops once the server
    // completes the operation.
    assertTrue(out.contains("\"type\": \"complete\"\n}\n\nConnection closed"), out)
  }

  @Test
  fun `a WEBSOCKET request to an http URL, with a port read as a nameless header, is not run`() {
    // The run prints the empty-URL error instead of connecting.
    assertTrue(run("WEBSOCKET http://127.0.0.1:18301/ws\n\n{}\n").contains("The request URL is empty"))
  }

  @Test
  fun `the variables intention adds a JSON block to a GraphQL request without one, and is not offered with one`() {
    Files.writeString(dir.resolve("g.http"), "GRAPHQL http://h/graphql\n\nquery { a }\n")
    // 3:3 is a position in the query line, and the --var values fill in the name and value of the
    // new variable.
    val out = launch(dir, "intention", "g.http", "3:3", "variables", "--var", "VAR_NAME=id", "--var", "VAR_VALUE=1")
    // The block is appended after a blank line, with the value written as a JSON string.
    assertEquals("GRAPHQL http://h/graphql\n\nquery { a }\n\n{\n  \"id\": \"1\"\n}\n", out)
    // A second launch reads g.http again and no longer lists the intention, so the first launch
    // saved its edit and a block is now present.
    assertFalse(launch(dir, "intentions", "g.http", "3:3").contains("variables"))
  }

  @Test
  fun `a part after wait-for-server is held until a server message, which an immediate part uses up`() {
    // a and c are sent at once, while b and d each need a server message first.
    val parts = listOf(RawMessagePart("a", PartType.Immediate), RawMessagePart("b", PartType.WaitForServer), RawMessagePart("c", PartType.Immediate),
                       RawMessagePart("d", PartType.WaitForServer))
    val messages = LinearMessages(parts)
    assertEquals("a", messages.next().sourceText)
    assertFalse(messages.hasNext())
    messages.consumeServerMessage("x")
    assertEquals("b", messages.next().sourceText)
    messages.consumeServerMessage("y")
    assertEquals("c", messages.next().sourceText)
    // The message y went to c, so d still waits for a server message of its own.
    assertFalse(messages.hasNext())
  }

  @Test
  fun `a header value is read as its name and its parameters`() {
    // The value has a quoted parameter, spaces around "=" and an "=" inside quotes; single()
    // requires exactly one element.
    val element = NettyHeader("text/html; charset=\"UTF-8\"; q = 0.5; boundary=\"a=b\"").getElements().single()!!
    assertEquals("text/html", element.getName())
    assertEquals("UTF-8", element.getParameter("charset")?.value)
    assertEquals("0.5", element.getParameter("q")?.value)
    // Quotes are dropped, spaces around "=" are trimmed and an "=" inside quotes stays in the
    // value.
    assertEquals("a=b", element.getParameter("boundary")?.value)
    assertNull(element.getParameter("name"))
  }

  @Test
  fun `lines come whole from chunks, the last one flagged when the stream ends`() = runBlocking {
    val lines = mutableListOf<HttpResponseLine>()
    val collector = TransformToLinesCollector(FlowCollector { lines += it }, { false }, StringBuilder())
    // Trace: "ab" stays buffered, "c\nd" ends the line "abc" and keeps "d", and "e\r\nf" ends "de"
    // with the carriage return dropped and keeps "f".
    for (chunk in listOf("ab", "c\nd", "e\r\nf")) collector.emit(Message.Content.Chunk(chunk))
    // The end of the stream flushes "f" as the last line, flagged true.
    collector.emit(Message.ConnectionClosed.End)
    assertEquals(listOf(HttpResponseLine("abc", false), HttpResponseLine("de", false), HttpResponseLine("f", true)), lines)
  }

  @Test
  fun `the input history keeps the newest fifty entries and is walked from the newest`() {
    val history = HttpClientBidiClientMessagesInputHistory.getInstance(Host.openProject(dir))
    val observer = history.observeHistory()
    // 51 entries go in, so the oldest, m1, is dropped to keep fifty; index 0 is the newest, which
    // leaves m2 at index 49.
    for (i in 1..51) observer.addToTop("m$i", EntryLanguage.TEXT)
    assertEquals(50, history.historySize)
    assertEquals("m2", history.historyAt(49)?.text)
    // movePrevious walks from the newest entry toward older ones, and moveNext walks back.
    assertEquals("m51", observer.movePrevious()?.text)
    assertEquals("m50", observer.movePrevious()?.text)
    assertEquals("m51", observer.moveNext()?.text)
    // There is nothing past the newest entry, so moveNext gives null.
    assertNull(observer.moveNext())
  }
}
