package com.intellij.httpClient.http.request.run

/**
 * Runs the response handler script of one request against its response (a JavaScript engine behind
 * it). Its running members come with the response session types they take; until then nothing in
 * the build calls one, so none is declared.
 */
interface HttpClientResponseHandlerExecutor
