/*
 * Checks that findJsonPartInGraphQLText gives the offset where a JSON variables block follows the
 * query, and null when none follows or a brace is left open.
 */
package com.intellij.httpClient.executor.graphql

import com.intellij.httpClient.executor.graphql.request.findJsonPartInGraphQLText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class GraphQLRequestTextTest {
  @Test
  fun `the JSON variables are the last top-level block after the query, braces in strings and comments aside`() {
    // The braces inside the string and after the # comment must not count as blocks.
    val query = "query q(\$s: String) { find(text: \"}{\") { name } }\n# a comment {\n"
    assertEquals(query.length, findJsonPartInGraphQLText("$query{\"s\": \"x\"}"))
    assertNull(findJsonPartInGraphQLText(query))
    assertNull(findJsonPartInGraphQLText("query { a { b }"))
  }
}
