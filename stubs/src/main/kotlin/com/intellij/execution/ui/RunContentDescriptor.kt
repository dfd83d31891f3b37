// Stand-in for the host IDE API: what a run shows in its tab; here its process and the tab's title.
package com.intellij.execution.ui

import com.intellij.execution.process.ProcessHandler

class RunContentDescriptor(val processHandler: ProcessHandler?, val displayName: String?)
