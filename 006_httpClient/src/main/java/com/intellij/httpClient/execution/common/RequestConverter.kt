package com.intellij.httpClient.execution.common

/**
 * Turns request PSI into the request type of one execution support; members come with the run issue.
 */
abstract class RequestConverter<T : CommonClientRequest>
