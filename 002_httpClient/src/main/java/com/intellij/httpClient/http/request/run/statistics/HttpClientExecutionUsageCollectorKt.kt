/*
 * Defines the HTTP client execution event group and its two events; JvmName fixes the facade class
 * name for Java callers of the JvmField constants.
 */
@file:JvmName("HttpClientExecutionUsageCollectorKt")

package com.intellij.httpClient.http.request.run.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId3
import kotlin.jvm.JvmField

internal val GROUP = EventLogGroup("http.client.execution.usage", 2)

/**
 * The method value must pass HttpClientMethodValidationRule; the flags record whether pre-request
 * and response handlers are present.
 */
@JvmField
val REQUEST_EXECUTION_EVENT_ID: EventId3<String, Boolean, Boolean> = GROUP.registerEvent(
  "request.execution.started",
  EventFields.StringValidatedByCustomRule("method", HttpClientMethodValidationRule::class.java),
  EventFields.Boolean("hasPreRequestHandler"),
  EventFields.Boolean("hasResponseHandler")
)

@JvmField
val HTML_PREVIEW_OPENED_EVENT_ID: EventId = GROUP.registerEvent("response.html.preview.opened")
