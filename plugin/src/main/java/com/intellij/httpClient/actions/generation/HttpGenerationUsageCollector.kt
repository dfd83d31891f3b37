package com.intellij.httpClient.actions.generation

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

/** Usage statistics of generating requests. */
internal object HttpGenerationUsageCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("http.client.generation", 1)

  override fun getGroup(): EventLogGroup = GROUP

  /** Requests could not be generated for some endpoints: their number. */
  @JvmField
  val NAVIGATE_TO_ERROR_ELEMENT_EVENT_ID: EventId1<Int> = GROUP.registerEvent("navigate.to.error.element", EventFields.Int("errors"))
}
