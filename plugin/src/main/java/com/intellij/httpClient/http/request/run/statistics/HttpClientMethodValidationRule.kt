package com.intellij.httpClient.http.request.run.statistics

import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule

/**
 * The rule the request method field of the execution events is checked by.
 */
class HttpClientMethodValidationRule : CustomValidationRule()
