// Stand-in for the host IDE API: a tab of a tool window; here only its title.
package com.intellij.ui.content

interface Content {
  val displayName: String?
}
