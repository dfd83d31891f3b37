package com.intellij.httpClient.http.request.run

import java.nio.file.Path

/** Where the history saved a response. */
class HttpRequestResponseFileResult(val path: Path)
