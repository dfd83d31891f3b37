/*
 * Registers a counter statistics group with one event that records each started request execution:
 * the HTTP method, checked by a custom validation rule, and whether pre-request and response
 * handlers are present.
 */
package com.intellij.httpClient.http.request.run.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

internal class HttpClientExecutionUsageCollector : CounterUsagesCollector() {

  override fun getGroup(): EventLogGroup = GROUP

  companion object {
    private val GROUP = EventLogGroup("http.client.execution.usage", 1)

    /**
     * A static Java field, so callers log through this event object; it shares GROUP with
     * getGroup, which returns it for this collector.
     */
    @JvmField
    val REQUEST_EXECUTION_EVENT_ID = GROUP.registerEvent("request.execution.started",
      EventFields.StringValidatedByCustomRule("method", HttpClientMethodValidationRule::class.java),
      EventFields.Boolean("hasPreRequestHandler"),
      EventFields.Boolean("hasResponseHandler"))
  }
}
