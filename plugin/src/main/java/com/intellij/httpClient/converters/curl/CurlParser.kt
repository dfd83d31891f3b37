package com.intellij.httpClient.converters.curl

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.converters.curl.exceptions.CurlParseErrorType
import com.intellij.httpClient.converters.curl.exceptions.CurlParseException
import java.io.File

/**
 * Reads a `curl` command line, split into arguments as a POSIX shell would split it, and hands the
 * parts a request can hold to a [RequestBuilder]: the URL, the method (`-X`), the headers (`-H`),
 * the body (`-d`, `--data`, `--data-ascii`, `--data-binary`, `--data-raw`) and the user (`-u`); options such as
 * `--compressed` or `-s` that change nothing a request holds are passed over.
 */
object CurlParser {
  private val METHOD = setOf("-X", "--request")
  private val HEADER = setOf("-H", "--header")
  private val USER = setOf("-u", "--user")
  private val URL = setOf("--url")
  /** Data options; those of the first set read the file named after an `@`. */
  private val DATA_READING_FILES = setOf("-d", "--data", "--data-ascii", "--data-binary")
  private val DATA_RAW = setOf("--data-raw")
  private val WITH_VALUE = METHOD + HEADER + USER + URL + DATA_READING_FILES + DATA_RAW
  /** Options without a value that change nothing the request language writes (as a command copied from a browser has). */
  private val WITHOUT_EFFECT = setOf("--compressed", "-s", "--silent", "-L", "--location", "-k", "--insecure", "-i", "--include", "-v", "--verbose")

  private const val FORM_CONTENT_TYPE = "application/x-www-form-urlencoded"

  @JvmStatic
  @Throws(CurlParseException::class)
  fun <T, R : RequestBuilder.RequestFormBodyPart> parse(command: String, builder: RequestBuilder<T, R>): T {
    val arguments = splitArguments(command)
    if (arguments.firstOrNull() != "curl") throw CurlParseException(CurlParseErrorType.NOT_A_CURL_COMMAND)

    var url: String? = null
    var method: String? = null
    val headers = mutableListOf<Pair<String, String>>()
    var user: String? = null
    // Each piece is a text, or a file when it came as `@path` after an option that reads files.
    val data = mutableListOf<Pair<String, Boolean>>()

    var i = 1
    while (i < arguments.size) {
      val argument = arguments[i++]
      if (!argument.startsWith("-") || argument == "-") {
        if (url != null) throw CurlParseException(CurlParseErrorType.MULTIPLE_URLS, argument)
        url = argument
        continue
      }
      if (argument in WITHOUT_EFFECT) continue
      // A short option may carry its value in the same argument: `-XPUT`, `-d@body.json`.
      val attached = !argument.startsWith("--") && argument.length > 2
      val option = if (attached) argument.substring(0, 2) else argument
      if (option !in WITH_VALUE) throw CurlParseException(CurlParseErrorType.UNKNOWN_OPTION, option)
      val value = when {
        attached -> argument.substring(2)
        i < arguments.size -> arguments[i++]
        else -> throw CurlParseException(CurlParseErrorType.MISSING_OPTION_VALUE, option)
      }
      when (option) {
        in METHOD -> method = value
        in HEADER -> {
          val colon = value.indexOf(':')
          if (colon <= 0) throw CurlParseException(CurlParseErrorType.INVALID_HEADER, value)
          headers += value.substring(0, colon).trim() to value.substring(colon + 1).trim()
        }
        in USER -> user = value
        in URL -> {
          if (url != null) throw CurlParseException(CurlParseErrorType.MULTIPLE_URLS, value)
          url = value
        }
        in DATA_RAW -> data += value to false
        else -> data += if (value.startsWith("@")) value.substring(1) to true else value to false
      }
    }
    if (url == null) throw CurlParseException(CurlParseErrorType.MISSING_URL)

    builder.withUrl(url)
    // As curl does: POST when there is data, else GET.
    builder.withMethod(method ?: if (data.isEmpty()) "GET" else "POST")
    for ((name, value) in headers) builder.withHeader(name, value)
    if (user != null) builder.withAuth("Basic", user.substringBefore(':'), user.substringAfter(':', ""))
    if (data.isNotEmpty()) {
      // curl sends data as a form unless told otherwise.
      if (headers.none { it.first.equals("Content-Type", ignoreCase = true) }) builder.withHeader("Content-Type", FORM_CONTENT_TYPE)
      val single = data.singleOrNull()
      if (single != null && single.second) builder.withFileToSend(File(single.first))
      // Several pieces are joined with `&`, as curl joins them; a file among them stays `@path`.
      else builder.withTextToSend(data.joinToString("&") { (text, isFile) -> if (isFile) "@$text" else text })
    }
    return builder.build()
  }

  /**
   * Splits [command] into arguments: blanks separate them; `'…'` keeps its text as it is; `"…"`
   * keeps it but for `\` before `"`, `\`, `$` or `` ` ``; `$'…'` reads `\n`, `\t`, `\r`, `\\`, `\'`
   * and `\"`; outside quotes `\` keeps the next character, and `\` at a line end joins the lines.
   */
  @JvmStatic
  @Throws(CurlParseException::class)
  fun splitArguments(command: String): List<String> {
    val arguments = mutableListOf<String>()
    val current = StringBuilder()
    var inArgument = false
    var i = 0

    /** The offset of the quote that closes the one before [from]; with [escapes], `\` hides the next character. */
    fun closing(quote: Char, from: Int, escapes: Boolean): Int {
      var j = from
      while (j < command.length && command[j] != quote) j += if (escapes && command[j] == '\\') 2 else 1
      if (j >= command.length) throw CurlParseException(CurlParseErrorType.UNCLOSED_QUOTE, command.substring(from - 1))
      return j
    }

    while (i < command.length) {
      val c = command[i]
      val next = command.getOrNull(i + 1)
      when {
        c.isWhitespace() -> {
          if (inArgument) arguments += current.toString()
          current.setLength(0)
          inArgument = false
          i++
          continue
        }
        c == '\\' && (next == '\n' || next == '\r') -> {
          i += if (next == '\r' && command.getOrNull(i + 2) == '\n') 3 else 2
          continue
        }
        c == '\\' -> {
          if (next != null) current.append(next)
          i += 2
        }
        c == '\'' -> {
          val end = closing('\'', i + 1, false)
          current.append(command, i + 1, end)
          i = end + 1
        }
        c == '"' -> {
          val end = closing('"', i + 1, true)
          var j = i + 1
          while (j < end) {
            val d = command[j]
            val e = command[j + 1]
            when {
              d == '\\' && e == '\n' -> j++
              d == '\\' && e in "\"\\\$`" -> current.append(e).also { j++ }
              else -> current.append(d)
            }
            j++
          }
          i = end + 1
        }
        c == '$' && next == '\'' -> {
          val end = closing('\'', i + 2, true)
          var j = i + 2
          while (j < end) {
            if (command[j] == '\\') {
              j++
              current.append(when (command[j]) { 'n' -> '\n'; 't' -> '\t'; 'r' -> '\r'; else -> command[j] })
            }
            else current.append(command[j])
            j++
          }
          i = end + 1
        }
        else -> {
          current.append(c)
          i++
        }
      }
      inArgument = true
    }
    if (inArgument) arguments += current.toString()
    return arguments
  }
}
