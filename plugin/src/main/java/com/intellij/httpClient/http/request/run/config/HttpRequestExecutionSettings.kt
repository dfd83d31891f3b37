package com.intellij.httpClient.http.request.run.config

/**
 * The settings of the run configuration a request runs under, as the execution engine sees them: the engine hands
 * them on in its run context, and the debug handler reads them as the configuration's [HttpRequestRunConfiguration.Settings].
 */
typealias HttpRequestExecutionSettings = HttpRequestRunConfiguration.Settings
