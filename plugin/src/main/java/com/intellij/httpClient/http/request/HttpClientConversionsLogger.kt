/*
 * Records usage statistics for converting curl commands into HTTP requests. A conversion can log a
 * started event, then either succeed or failed; failed also carries the curl parse error type. All
 * three events share one event log group and a "from" field whose only allowed value is curl. The
 * logging methods are static, so Java callers can use them without an instance.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.converters.curl.exceptions.CurlParseErrorType
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.util.text.StringUtil
import kotlin.collections.listOf
import kotlin.jvm.JvmStatic

private const val CURL = "curl"

class HttpClientConversionsLogger : CounterUsagesCollector() {

  /**
   * Ties this collector to the group in which the events below are registered.
   */
  override fun getGroup(): EventLogGroup {
    return GROUP
  }

  companion object {
    private val GROUP = EventLogGroup("http.client.conversions", 2)

    /**
     * The from field only accepts the listed values, and curl is the only one, so every event here
     * passes CURL.
     */
    private val FROM_FIELD = EventFields.String("from", listOf(CURL))

    private val STARTED: EventId1<String> = GROUP.registerEvent("started", FROM_FIELD)
    private val SUCCEED: EventId1<String> = GROUP.registerEvent("succeed", FROM_FIELD)
    private val FAILED: EventId2<String, CurlParseErrorType> = GROUP.registerEvent("failed",
                                                                                   FROM_FIELD,
                                                                                   EventFields.Enum<CurlParseErrorType>("error") {
                                                                                     // The error type is reported as its enum constant
                                                                                     // name in lower case; for example, a constant
                                                                                     // FOO_BAR is logged as foo_bar.
                                                                                     return@Enum StringUtil.toLowerCase(it.name)
                                                                                   })

    @JvmStatic
    fun logFromCurlStarted() {
      STARTED.log(CURL)
    }

    @JvmStatic
    fun logFromCurlSucceed() {
      SUCCEED.log(CURL)
    }

    @JvmStatic
    fun logFromCurlFailed(errorType: CurlParseErrorType) {
      FAILED.log(CURL, errorType)
    }
  }
}
