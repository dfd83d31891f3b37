// Stand-in for the host IDE API: the base of a rule that checks the values of an event field; the stand-in's
// event log prints values without checking them.
package com.intellij.internal.statistic.eventLog.validator.rules.impl

abstract class CustomValidationRule
