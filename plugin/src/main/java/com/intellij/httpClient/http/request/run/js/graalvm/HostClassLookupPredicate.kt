package com.intellij.httpClient.http.request.run.js.graalvm

import java.util.function.Predicate

/** Which host classes a script may look up by name: none, so a script reaches only the objects handed to it. */
internal object HostClassLookupPredicate : Predicate<String> {
  override fun test(className: String) = false
}
