// Stand-in for the host IDE API: a blocking read action, run inline under the application's read lock.
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable

fun <T> runReadAction(action: () -> T): T =
  ApplicationManager.getApplication().runReadAction(Computable { action() })
