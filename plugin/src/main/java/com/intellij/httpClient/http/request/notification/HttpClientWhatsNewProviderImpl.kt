/*
 * Supplies the sample material for the HTTP Client what's-new view. It provides a localized
 * heading, a block of example .http requests and two companion files. The requests import from
 * 'my-utils' and read {{host}} and the param variable. Those names match my-utils.js and the
 * "test" environment in http-client.env.json, so the three values must be edited together.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.execution.RestClientBundle

internal class HttpClientWhatsNewProviderImpl : HttpClientWhatsNewContentProvider {
  override val heading: String
    get() = RestClientBundle.message("http.client.whats.new.title")
  /**
   * Each ### line starts a new sample request. ${'$'} writes a literal dollar sign inside a Kotlin
   * raw string, so the script gets a JavaScript template placeholder instead of Kotlin
   * interpolation. The sample lines already start at column zero, so trimIndent only drops the
   * leading and trailing blank lines.
   */
  override val content: String
    get() = """
### Preview PDF document from Services
GET https://resources.jetbrains.com/storage/products/intellij-idea/docs/IntelliJIDEA_ReferenceCard.pdf

### Preview HTML pages from Services
GET https://www.jetbrains.com/help/idea/http-client-cli.html

### New format for application/x-www-form-urlencoded request body
POST https://ijhttp-examples.jetbrains.com/post
Content-Type: application/x-www-form-urlencoded

id = 999 &
value = content &
fact = IntelliJ %+ HTTP Client %= <3

### Import in pre-request and response handler scripts
< {%
    import {buildParamFromEnvironment} from 'my-utils'
    request.variables.set("my-param", buildParamFromEnvironment())
%}
GET https://ijhttp-examples.jetbrains.com/get?my-param={{my-param}}

> {%
    import {findParam} from 'my-utils'
    client.log(`param = ${'$'}{findParam(response, "my-param")}`)
%}

### New relative environments and variables resolve
// http-client.env.json files near to current .http file has higher priority.
// Cmd/Ctrl + Click on {{host}} to see the current value
GET {{host}}/get
""".trimIndent()

  /**
   * The file names and the test keys are what the content refers to. Renaming my-utils.js, the env
   * file, param or host breaks the imports and lookups in the samples above.
   */
  override val additionalFiles: List<HttpClientWhatsNewContentProvider.AdditionalFile>
    get() = listOf(
      HttpClientWhatsNewContentProvider.AdditionalFile("my-utils.js",
        """
          export function buildParamFromEnvironment() {
              return `Parameter from environment: ${'$'}{request.environment.get("param")}`
          }
          
          export function findParam(response, name) {
              return response.body.args[name]
          }
        """.trimIndent()),
      HttpClientWhatsNewContentProvider.AdditionalFile("http-client.env.json",
        """
          {
            "test": {
              "param": "variable from environment 'test'",
              "host": "https://ijhttp-examples.jetbrains.com"
            }
          }
        """.trimIndent())
    )
}
