// Stand-in for the host IDE API: the id of the client (local or remote) a piece of work runs for; the stand-in has
// no remote clients, so there is no current one.
package com.intellij.codeWithMe

class ClientId private constructor() {
  companion object {
    val currentOrNull: ClientId?
      get() = null
  }
}
