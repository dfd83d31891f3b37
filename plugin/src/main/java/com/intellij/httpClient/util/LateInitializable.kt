package com.intellij.httpClient.util

/**
 * Finishes setting up what could not be set up on creation, once the run has started.
 */
interface LateInitializable {
  fun lateInitialize()
}
