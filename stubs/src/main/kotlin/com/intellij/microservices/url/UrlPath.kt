// Stand-in for the host IDE API (microservices URL support): the path of a URL as segments, which are exact
// text or variables, and the marker that tells a variable segment in the text of a URL.
package com.intellij.microservices.url

import java.util.regex.Pattern

class UrlPath(val segments: List<PathSegment>) {
  sealed class PathSegment {
    abstract fun isEmpty(): Boolean

    class Exact(val value: String) : PathSegment() {
      override fun isEmpty(): Boolean = value.isEmpty()
    }

    /** A segment whose value is not known; [variableName] is null for a placeholder. */
    class Variable(val variableName: String?) : PathSegment() {
      override fun isEmpty(): Boolean = false
    }
  }

  /** Writes a segment as a URL of some syntax shows it. */
  interface PathSegmentRenderer {
    fun patternMatch(segment: PathSegment): String
  }
}

/** A variable segment is [prefix], a name that [pattern] matches (its first group), and [suffix]. */
class UrlSpecialSegmentMarker(val prefix: String, val suffix: String, val pattern: Pattern)
