package com.intellij.httpClient.http.request.run.rhino

/** A header of the response, as a Rhino response handler script reads it (`response.headers`). */
class HttpResponseHeader(val name: String, val value: String)
