package com.intellij.httpClient.execution.impl

/**
 * The result of one run, whatever the type of its request: the request, its response and when it
 * was started.
 */
typealias RequestExecutionResult = ExecutionResult<*>
