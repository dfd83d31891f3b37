/*
 * Serializes a Pair as its first value, then its second, each with its own externalizer. read()
 * depends on Kotlin evaluating the Pair arguments left to right to take them back in that same
 * order.
 */
package com.intellij.httpClient.http.request.index

import com.intellij.util.io.DataExternalizer
import java.io.DataInput
import java.io.DataOutput

/**
 * Writes a pair as its first value, then its second.
 */
class PairExternalizer<A, B>(private val first: DataExternalizer<A>, private val second: DataExternalizer<B>) :
  DataExternalizer<Pair<A, B>> {
  override fun save(out: DataOutput, value: Pair<A, B>) {
    first.save(out, value.first)
    second.save(out, value.second)
  }

  override fun read(`in`: DataInput): Pair<A, B> = Pair(first.read(`in`), second.read(`in`))
}
