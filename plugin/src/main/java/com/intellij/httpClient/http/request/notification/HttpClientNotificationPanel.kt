package com.intellij.httpClient.http.request.notification

/** A panel the plug-in shows above a request file. */
interface HttpClientNotificationPanel
