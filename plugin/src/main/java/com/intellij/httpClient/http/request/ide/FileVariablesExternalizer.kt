/*
 * Saves a multimap of string keys to integer values as a pair count followed by one key-value pair
 * per value, and reads the same layout back into a linked multimap. Both directions share one pair
 * externalizer, so the record layout on each side stays identical.
 */
package com.intellij.httpClient.http.request.ide

import com.intellij.httpClient.http.request.index.PairExternalizer
import com.intellij.util.containers.MultiMap
import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.EnumeratorIntegerDescriptor
import com.intellij.util.io.EnumeratorStringDescriptor
import java.io.DataInput
import java.io.DataOutput

internal object FileVariablesExternalizer : DataExternalizer<MultiMap<String, Int>> {
  private val pairExternalizer = PairExternalizer(EnumeratorStringDescriptor.INSTANCE, EnumeratorIntegerDescriptor.INSTANCE)
  override fun save(out: DataOutput, map: MultiMap<String, Int>) {
    // A key with several values yields one pair each, so the count written is the number of pairs
    // rather than keys; for example, a→[1,2] and b→[3] write 3, then (a,1), (a,2), (b,3).
    val entries = map.entrySet().flatMap { entry -> entry.value.map { entry.key to it } }
    out.writeInt(entries.size)
    for (entry in entries) {
      pairExternalizer.save(out, entry)
    }
  }

  override fun read(`in`: DataInput): MultiMap<String, Int> {
    val size = `in`.readInt()
    // The linked multimap keeps the order of insertion, so keys come back in the order their pairs
    // were written.
    val map = MultiMap.createLinked<String, Int>()
    repeat(size) {
      val entry = pairExternalizer.read(`in`)
      map.putValue(entry.first, entry.second)
    }
    return map
  }

}
