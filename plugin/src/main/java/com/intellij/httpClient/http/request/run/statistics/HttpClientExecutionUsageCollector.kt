/*
 * Declares the feature-usage counter group for HTTP client execution and registers its events on
 * it: request start with the method and two handler flags, HTML preview opening, auth log opening
 * from the console, and OAuth2 use with its type and outcome. Callers log through the public event
 * ids, and getGroup returns the same group they were registered on.
 */
package com.intellij.httpClient.http.request.run.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

internal object HttpClientExecutionUsageCollector : CounterUsagesCollector() {

  /**
   * The second argument is the group's version number.
   */
  private val GROUP = EventLogGroup("http.client.execution.usage", 3)

  override fun getGroup(): EventLogGroup = GROUP

  /**
   * The method value goes through HttpClientMethodValidationRule rather than being recorded as
   * free text.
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

  @JvmField
  val AUTH_LOG_FROM_CONSOLE_OPENED_EVENT_ID: EventId = GROUP.registerEvent("auth.log.in.console.opened")

  /**
   * Both fields are enum fields, so they take only constants of the two nested enums below.
   */
  @JvmField
  val OAUTH2_USED_EVENT_ID: EventId2<OAuth2ExecutionTypes, OAuth2ExecutionStatus> = GROUP.registerEvent(
    "oauth.used",
    EventFields.Enum<OAuth2ExecutionTypes>("oauth2ExecutionType"),
    EventFields.Enum<OAuth2ExecutionStatus>("status"),
  )

  enum class OAuth2ExecutionTypes { REFRESH, USE_EXISTING, AUTHORIZATION_CODE, IMPLICIT, PASSWORD, CLIENT_CREDENTIALS, UNDEFINED }

  enum class OAuth2ExecutionStatus {
    SUCCESS,
    BROWSER_CLOSED,
    BROWSER_LOADING_PAGE_ERROR,
    BROWSER_PROTOCOL_ERROR,
    TOKEN_REQUEST_FAILED,
    CONFIGURATION_FAILED
  }
}
