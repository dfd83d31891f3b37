// Stand-in for the host IDE API: the logger of a class named by its type argument.
package com.intellij.openapi.diagnostic

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
