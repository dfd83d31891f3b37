package com.intellij.httpClient.http.request.run.js.graalvm

import java.util.function.Predicate

internal object HostClassLookupPredicate : Predicate<String> {
  override fun test(it: String) = true
}
