package com.intellij.httpClient.http.request.run.config

/**
 * The settings of the run configuration a request runs under, as the execution engine sees them.
 */
interface HttpRequestExecutionSettings
