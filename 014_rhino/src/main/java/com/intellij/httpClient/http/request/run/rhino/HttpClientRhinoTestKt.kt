@file:JvmName("HttpClientRhinoTestKt")

package com.intellij.httpClient.http.request.run.rhino

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

/**
 * One logger for this module's Rhino code, under the HttpClientRhinoTest category.
 */
internal val LOG: Logger = logger<HttpClientRhinoTest>()
