package com.intellij.httpClient.execution.common

/**
 * Runs a converted request of one execution support; members come with the run issue.
 */
interface RequestHandler<T : CommonClientRequest>
