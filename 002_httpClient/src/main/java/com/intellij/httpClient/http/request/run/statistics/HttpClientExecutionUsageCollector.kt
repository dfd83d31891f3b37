/*
 * Exposes the shared GROUP of HTTP client execution events to the platform's counter usage
 * statistics.
 */
package com.intellij.httpClient.http.request.run.statistics

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

internal class HttpClientExecutionUsageCollector : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP
}
