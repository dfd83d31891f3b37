/*
 * Parses .http text into a PSI tree in memory and checks the elements the parser builds for each
 * part of the request syntax, from the request line to run blocks and variables. The helpers find
 * descendants of a wanted type anywhere in the tree. request() first fails on any error element
 * and then demands exactly one request. The last test checks that malformed text still round-trips
 * and, in most of its cases, yields error elements.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.*
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoLogResponseTag
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoRedirectTag
import host.Host
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.nio.file.Path

class HttpRequestParserTest {
  /**
   * One project opened on the working directory serves every test; createFileFromText builds the
   * files in memory, so nothing is written there.
   */
  private val project = Host.openProject(Path.of("."))

  private fun parse(text: String): PsiFile =
    PsiFileFactory.getInstance(project).createFileFromText("test.http", HttpRequestLanguage, text)

  private fun errors(file: PsiFile) = PsiTreeUtil.findChildrenOfType(file, PsiErrorElement::class.java)

  /**
   * findChildrenOfType searches all descendants, not only direct children, and the reified T
   * supplies the class at run time.
   */
  private inline fun <reified T : PsiElement> PsiElement.all(): List<T> = PsiTreeUtil.findChildrenOfType(this, T::class.java).toList()

  private inline fun <reified T : PsiElement> PsiElement.one(): T = all<T>().single()

  /**
   * Comparing the error texts with an empty list puts the offending text into the failure message.
   */
  private fun request(text: String): HttpRequest = parse(text).also { assertEquals(emptyList<Any>(), errors(it).map { e -> e.text }) }.one()

  // ---- request line

  @Test
  fun `request line parts`() {
    val request = request("GET https://example.com:8080/api/users?id=1&name=x#top HTTP/1.1")
    val target = request.requestTarget!!
    assertEquals("GET", request.method!!.text)
    assertEquals("https", target.scheme!!.text)
    assertEquals("example.com", target.host!!.text)
    assertEquals("8080", target.port!!.text)
    assertEquals("/api/users", target.pathAbsolute!!.text)
    // withoutAnySubstitution leaves {{...}} as written, as the form body test shows with "{{v}}".
    assertEquals(listOf("id", "name"), target.query!!.queryParameterList.map { it.getKey(HttpRequestVariableSubstitutor.withoutAnySubstitution()) })
    assertEquals(listOf("1", "x"), target.query!!.queryParameterList.map { it.getValue(HttpRequestVariableSubstitutor.withoutAnySubstitution()) })
    assertEquals("#top", target.fragment!!.text)
    assertEquals("HTTP/1.1", HttpRequestPsiUtils.getProtocol(request)!!.text)
  }

  @Test
  fun `request without method is GET and may start with the path`() {
    // With no method the element is null, but httpMethod still reports GET.
    val request = request("/api/items\n")
    assertNull(request.method)
    assertEquals("GET", request.httpMethod)
    assertEquals("/api/items", request.requestTarget!!.pathAbsolute!!.text)
  }

  @Test
  fun `request line continues on indented lines`() {
    // The indented lines join the request target and give two query parameters; the unindented
    // Accept line starts the headers.
    val request = request("GET http://h/api\n    ?a=1\n    &b=2\nAccept: x\n")
    assertEquals(2, request.requestTarget!!.query!!.queryParameterList.size)
    assertEquals(listOf("Accept"), request.headerFieldList.map { it.name })
  }

  // ---- headers

  @Test
  fun `header name, value and options`() {
    val request = request("POST http://h\nContent-Type: multipart/form-data; boundary=\"abc\"\nAccept: */*\n")
    assertEquals(listOf("Content-Type", "Accept"), request.headerFieldList.map { it.name })
    // The lowercase lookup finds Content-Type, and the option value comes back without its quotes.
    assertEquals("abc", request.getHeaderField("content-type")!!.headerFieldValue!!.getHeaderFieldOption("boundary"))
    assertEquals("multipart/form-data", request.mimeType)
    assertEquals("*/*", request.getHeaderField("Accept")!!.getValue(HttpRequestVariableSubstitutor.withoutAnySubstitution()))
  }

  @Test
  fun `header value with variable`() {
    val value = request("GET http://h\nAuthorization: Bearer {{token}}\n").one<HttpHeaderFieldValue>()
    assertEquals(listOf("token"), value.variableList.map { it.name })
  }

  // ---- bodies

  @Test
  fun `plain text body`() {
    val request = request("POST http://h\nContent-Type: application/json\n\n{\n  \"a\": \"{{v}}\"\n}\n")
    // An ordinary body is a group of messages, and with no separators it holds one; its text stops
    // before the final newline.
    val body = (request.requestBody as HttpRequestMessagesGroup).requestMessageList.single() as HttpMessageBody
    assertEquals("{\n  \"a\": \"{{v}}\"\n}", body.text)
    assertEquals(body.text, body.contentRange.substring(body.text))
  }

  @Test
  fun `input file body`() {
    val input = request("POST http://h\n\n< ./data.json\n").one<HttpInputFile>()
    assertEquals("./data.json", input.filePath!!.presentablePath)
  }

  @Test
  fun `multipart body`() {
    // The first part's content is an input file and the second is plain text; the closing boundary
    // ends with "--".
    val request = request(
      "POST http://h\nContent-Type: multipart/form-data; boundary=WebAppBoundary\n\n" +
      "--WebAppBoundary\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\n\n< ./a.txt\n" +
      "--WebAppBoundary\nContent-Disposition: form-data; name=\"text\"\n\nhello\n--WebAppBoundary--\n")
    val fields = (request.requestBody as HttpMultipartMessage).multipartFieldList
    assertEquals(listOf("file", "text"), fields.map { it.multipartFieldDescription!!.getHeaderFieldOption("name") })
    assertTrue(fields[0].requestMessages.single() is HttpInputFile)
    assertEquals("hello", fields[1].requestMessages.single().text)
  }

  @Test
  fun `form urlencoded body`() {
    // The parameters continue across a line break; c has no "=", so its value is null, and b keeps
    // {{v}} unsubstituted.
    val body = request("POST http://h\nContent-Type: application/x-www-form-urlencoded\n\na=1&b={{v}}\n&c\n").requestBody as HttpFormUrlencodedBody
    assertEquals(listOf("a", "b", "c"), body.formUrlencodedParameterList.map { it.getKey(HttpRequestVariableSubstitutor.withoutAnySubstitution()) })
    assertEquals(listOf("1", "{{v}}", null), body.formUrlencodedParameterList.map { it.getValue(HttpRequestVariableSubstitutor.withoutAnySubstitution()) })
  }

  @Test
  fun `output, difference files and response handlers`() {
    // "> {% %}" is an inline response script, ">>!" a forced output file and "<>" a difference
    // file; the script body keeps the spaces inside the braces.
    val request = request("GET http://h\n\n> {% client.test('ok') %}\n\n>>! out/{{name}}.json\n\n<> diff.json\n")
    assertEquals(" client.test('ok') ", request.responseHandler!!.responseScript!!.scriptBody!!.text)
    assertTrue(request.outputFile!!.isForce)
    assertEquals("out/{{name}}.json", request.outputFile!!.outputFilePath!!.text)
    assertEquals("diff.json", request.differenceFileList.single().filePath!!.text)
    // ">>" without "!" is not forced, and a response handler can also be a file path.
    assertFalse(request("GET http://h\n\n>> out.json\n").outputFile!!.isForce)
    assertEquals("handler.js", request("GET http://h\n\n> handler.js\n").responseHandler!!.filePath!!.text)
  }

  @Test
  fun `pre-request handler before the request line`() {
    // A pre-request script before the request line belongs to the block, so this test takes the
    // block rather than the request.
    val block = parse("< {% request.variables.set('a', '1') %}\nGET http://h\n").one<HttpRequestBlock>()
    assertEquals(" request.variables.set('a', '1') ", block.preRequestHandler!!.preRequestScript!!.scriptBody!!.text)
    assertNotNull(block.request)
  }

  @Test
  fun `message separators`() {
    // The wait-for-server option is recorded on the separator, not on the messages.
    val group = request("GET http://h\n\nfirst\n=== wait-for-server\nsecond\n").requestBody as HttpRequestMessagesGroup
    assertEquals(listOf("first", "second"), group.requestMessageList.map { it.text })
    assertNotNull(group.requestMessageSeparatorList.single().waitServerOption)
  }

  // ---- separators and names

  @Test
  fun `separators split execution blocks and name requests`() {
    // Trace: the first block takes its name from "### first", the second from "# @name named"
    // rather than "second", and the bare "###" leaves the third unnamed.
    val file = parse("### first\nGET http://a\n\nbody\n### second\n# @name named\nGET http://b\n###\nGET http://c\n")
    val blocks = HttpRequestPsiUtils.getExecutionBlocks(file)
    assertEquals(listOf("first", "named", null), blocks.map { it.getDeclaredName() })
    assertEquals("body", blocks[0].requestBlock!!.request!!.requestBody!!.text)
  }

  @Test
  fun `doc comment tags`() {
    // "#@no-log" without a space is still read as a tag, and the tags keep their source order.
    val request = request("# @no-redirect\n#@no-log\nGET http://a\n")
    val tags = HttpRequestPsiUtils.findDocComment(request)!!.tags
    assertTrue(tags[0] is HttpDocNoRedirectTag)
    assertTrue(tags[1] is HttpDocNoLogResponseTag)
  }

  // ---- file variables

  @Test
  fun `file variables before a request belong to its block`() {
    // Both variables sit in the request's block, and the value of url records its reference to
    // host.
    val block = parse("@host = example.com\n@url = http://{{host}}/x\n\nGET {{url}}\n").one<HttpRequestBlock>()
    assertEquals(listOf("host", "url"), block.fileVariableList.map { it.name })
    assertEquals(listOf("host"), block.fileVariableList[1].fileVariableValue!!.variableList.map { it.name })
  }

  @Test
  fun `file variables without a request stay at the top level`() {
    val file = parse("### vars\n@a = 1\n###\nGET http://x\n")
    // getChildrenOfTypeAsList looks only at direct children, so the variable is a child of the
    // file itself, and its section makes no execution block.
    assertEquals(1, PsiTreeUtil.getChildrenOfTypeAsList(file, HttpFileVariable::class.java).size)
    assertEquals(1, HttpRequestPsiUtils.getExecutionBlocks(file).size)
  }

  @Test
  fun `run blocks`() {
    // The first run names a request by #login and passes variables in parentheses; the second
    // includes a file.
    val file = parse("run #login (@user=admin, @pass={{p}})\nrun ./other.http\n")
    val runs = file.all<HttpRunBlock>()
    assertEquals(listOf("user", "pass"), runs[0].fileVariableList.map { it.name })
    assertEquals("./other.http", runs[1].includeFilePath!!.presentablePath)
    assertEquals(emptyList<Any>(), errors(file).map { it.text })
  }

  // ---- variables

  @Test
  fun `variables and dynamic variables`() {
    val request = request("GET http://{{host}}/{{\$random.uuid}}?n={{\$randomInt(1, 10)}}\n")
    assertEquals(listOf("host"), request.requestTarget!!.host!!.variableList.map { it.name })
    val dynamic = request.all<HttpDynamicVariable>()
    // Dynamic names drop the "$", and randomInt's two arguments are kept as separate elements.
    assertEquals(listOf("random.uuid", "randomInt"), dynamic.map { it.name })
    assertEquals(2, dynamic[1].dynamicVariableArgs!!.dynamicVariableArgList.size)
    assertEquals("\$", HttpRequestElementTypes.DYNAMIC_SIGN.toString())
  }

  // ---- errors

  @Test
  fun `malformed lines give error elements`() {
    // Five broken inputs: an unclosed variable, text after the URL, a nameless file variable, an
    // unclosed script and stray symbols; each must round-trip to the same text.
    for (text in listOf("GET http://h/{{x\n", "GET http://h junk\n", "@ = 1\n", "GET http://h\n\n> {% x\n", "%%% ::: }} <> >> {{\n")) {
      val file = parse(text)
      assertEquals(text, file.text)
      // The unclosed script is checked only for its round trip.
      if (!text.startsWith("GET http://h\n\n>")) assertFalse(errors(file).isEmpty(), text)
    }
  }
}
