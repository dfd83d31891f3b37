/*
 * Covers both directions between requests and cURL. The intention copies a request as a curl
 * command after substituting the chosen environment. The Convert action parses a command into a
 * request put at the top of the file and logs usage events for each attempt. toHttp runs
 * CurlParser into a request builder and renders the request back as HTTP file text, so parser
 * behaviour can be compared as plain strings.
 */
package com.intellij.httpClient.converters.curl

import com.intellij.httpClient.converters.curl.exceptions.CurlParseErrorType
import com.intellij.httpClient.converters.curl.exceptions.CurlParseException
import com.intellij.httpClient.execution.RestClientRequestBuilder
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Requests to cURL command lines and back. */
class CurlConversionsTest {
  @TempDir
  lateinit var dir: Path

  private fun toHttp(command: String) = HttpRequestPsiConverter.toPsiHttpRequest(CurlParser.parse(command, RestClientRequestBuilder()))

  @Test
  fun `the intention copies the request at the caret as curl, substituted with the chosen environment`() {
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"host": "dev.org"}, "prod": {"host": "prod.org"}}""")
    Files.writeString(dir.resolve("requests.http"),
                      "GET http://a/\n\n###\nPOST http://{{host}}/items?q=a\nContent-Type: application/json\nX-Name: it's\n\n{\"n\": 1}\n")
    // The caret at 4:2 lies in the second request, so {{host}} becomes dev.org. Each argument is
    // wrapped in single quotes, which is why the apostrophe of it's appears as '\''.
    assertEquals("[popup] Environment for cURL: No Environment, dev, prod -> dev\n" +
                 "[clipboard] curl -X POST 'http://dev.org/items?q=a' -H 'Content-Type: application/json' -H 'X-Name: it'\\''s' -d '{\"n\": 1}'\n",
                 launch(dir, "intention", "requests.http", "4:2", "cURL", "--choose", "dev"))
  }

  @Test
  fun `Convert puts the request of a curl command into the file, and logs a command that cannot be read`() {
    Files.writeString(dir.resolve("requests.http"), "GET http://a/\n")
    val out = launch(dir, "action", "HTTPClient.Convert", "requests.http", "--var", "curl=curl -X PUT -H 'A: b' -d x=1 http://h/p")
    assertTrue(out.contains("[event] http.client.conversions started {from=curl}\n[event] http.client.conversions succeed {from=curl}\n"), out)
    assertTrue(out.endsWith("[file] requests.http\nPUT http://h/p\nA: b\nContent-Type: application/x-www-form-urlencoded\n\nx=1\n\n###\n\nGET http://a/\n"), out)

    val failed = launch(dir, "action", "HTTPClient.Convert", "requests.http", "--var", "curl=curl -H 'A: b http://h/p")
    // A quote left open ends the conversion with the unclosed_quote error, both logged as a failed
    // event and shown as a hint.
    assertTrue(failed.contains("[event] http.client.conversions failed {from=curl, error=unclosed_quote}\n[hint] Quote not closed: 'A: b http://h/p\n"), failed)
  }

  @Test
  fun `curl arguments are split as a shell splits them and read into the request`() {
    // Splitting follows shell rules: single quotes keep a backslash as written, backslash-newline
    // joins g and h into one word, and $'…' turns \n into a real newline.
    assertEquals(listOf("curl", "a b", "c\"d", "it's", "x\ny", "e\\f", "gh", "-XPUT"),
                 CurlParser.splitArguments("curl 'a b' \"c\\\"d\" it\\'s \$'x\\ny' 'e\\f' g\\\nh \\\n  -XPUT"))
    // repeated -H, -u, several -d joined with &, a given Content-Type kept
    assertEquals("POST https://h/p?q=1\nAuthorization: Basic u p:w\nA: 1\nA: 2\nContent-Type: text/plain\n\na=1&b=2\n\n###\n\n",
                 toHttp("curl -H 'A: 1' --header 'A: 2' -u 'u:p:w' -d a=1 --data b=2 -H 'Content-Type: text/plain' https://h/p?q=1"))
    // -d @file reads the file; --data-raw keeps the @
    assertEquals("POST http://h\nContent-Type: application/x-www-form-urlencoded\n\n< body.json\n\n###\n\n", toHttp("curl -d @body.json http://h"))
    // --request and --url stand in for -X and the bare URL argument.
    assertEquals("PATCH http://h\nContent-Type: application/x-www-form-urlencoded\n\n@x\n\n###\n\n", toHttp("curl --request PATCH --url http://h --data-raw @x"))
    // options without a value that change nothing the request holds, as a browser's "copy as cURL" gives them
    assertEquals("GET http://h/p\nA: b\n\n###\n\n", toHttp("curl 'http://h/p' -H 'A: b' --compressed -s -L -k -i -v"))

    // Each malformed command must throw CurlParseException. The helper returns its error type, so
    // every case pins down which check refused it.
    fun error(command: String) = assertThrows<CurlParseException> { toHttp(command) }.errorType
    assertEquals(CurlParseErrorType.UNCLOSED_QUOTE, error("curl \"http://h"))
    assertEquals(CurlParseErrorType.NOT_A_CURL_COMMAND, error("wget http://h"))
    assertEquals(CurlParseErrorType.UNKNOWN_OPTION, error("curl --frobnicate http://h"))
    assertEquals(CurlParseErrorType.MISSING_OPTION_VALUE, error("curl http://h -H"))
    assertEquals(CurlParseErrorType.INVALID_HEADER, error("curl -H nocolon http://h"))
    // A method alone is not enough: a command without any URL argument is refused.
    assertEquals(CurlParseErrorType.MISSING_URL, error("curl -X GET"))
  }
}
