// Stand-in for the host IDE API: the logger of the receiver's class.
package com.intellij.openapi.diagnostic

fun Any.thisLogger(): Logger = Logger.getInstance(javaClass)
