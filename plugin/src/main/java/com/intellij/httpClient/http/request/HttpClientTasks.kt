package com.intellij.httpClient.http.request

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatcher of the HTTP client's bounded thread pool ([HttpClientExecutorService]).
 */
@Suppress("UnusedReceiverParameter")
val Dispatchers.HttpClientTasks: CoroutineDispatcher
  get() = HttpClientExecutorService.getInstance().dispatcher
