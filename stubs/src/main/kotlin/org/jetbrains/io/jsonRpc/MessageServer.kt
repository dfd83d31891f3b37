// Stand-in for the host IDE API: receives the text messages of a built-in server client (here: WebSocket text frames).
package org.jetbrains.io.jsonRpc

interface MessageServer {
  fun messageReceived(client: Client, message: CharSequence)
}
