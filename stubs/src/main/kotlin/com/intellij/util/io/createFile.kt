// Stand-in for the host IDE API: path helpers: a new file with the directories above it.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

/** Creates the parent directories and then this file, which must not exist yet. */
fun Path.createFile(): Path {
  parent?.let { Files.createDirectories(it) }
  return Files.createFile(this)
}
