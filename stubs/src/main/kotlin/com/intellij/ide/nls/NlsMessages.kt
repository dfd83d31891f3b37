// Stand-in for the host IDE API: message formatting; a duration in milliseconds as the UI shows it (`12 ms`, `1 s 506 ms`).
package com.intellij.ide.nls

object NlsMessages {
  @JvmStatic
  fun formatDuration(duration: Long): String =
    if (duration < 1000) "$duration ms" else "${duration / 1000} s" + (duration % 1000).let { if (it == 0L) "" else " $it ms" }
}
