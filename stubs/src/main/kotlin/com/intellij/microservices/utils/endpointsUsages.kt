// Stand-in for the host IDE API (microservices): the usage-statistics events of the Endpoints view.
package com.intellij.microservices.utils

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId

private val GROUP = EventLogGroup("endpoints", 1)

@JvmField
val ENDPOINTS_HTTP_CLIENT_ACTIVATED_EVENT: EventId = GROUP.registerEvent("http.client.activated")
