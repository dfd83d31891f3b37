package com.intellij.httpClient.http.request.run

/** What a response handler script left to do after it has run: its tests. */
class HttpResponseExecutionResult(val tests: List<HttpClientTest>)
