// Stand-in for the host IDE API: runs suspending work while a modal progress blocks the calling (UI) thread; the
// stand-in shows no progress and runs the work on the calling thread until it ends.
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

fun <T> runWithModalProgressBlocking(project: Project, title: String, action: suspend CoroutineScope.() -> T): T = runBlocking { action() }
