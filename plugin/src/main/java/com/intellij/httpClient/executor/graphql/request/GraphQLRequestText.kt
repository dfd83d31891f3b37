package com.intellij.httpClient.executor.graphql.request

/**
 * The start offset of the JSON variables object that may follow the GraphQL text of a `GRAPHQL` request body: the
 * last top-level `{…}` block, when a block comes before it. Null when there is none. Braces inside strings and
 * `#` comments don't count.
 */
fun findJsonPartInGraphQLText(text: String): Int? {
  var depth = 0
  var blockStart = -1
  var blocks = 0
  var lastBlockStart: Int? = null
  var index = 0
  while (index < text.length) {
    when (text[index]) {
      '"' -> {
        index++
        while (index < text.length && text[index] != '"') index += if (text[index] == '\\') 2 else 1
      }
      '#' -> if (depth == 0) while (index < text.length && text[index] != '\n') index++
      '{' -> if (depth++ == 0) blockStart = index
      '}' -> if (depth > 0 && --depth == 0) {
        blocks++
        lastBlockStart = blockStart
      }
    }
    index++
  }
  return if (depth == 0 && blocks > 1) lastBlockStart else null
}
