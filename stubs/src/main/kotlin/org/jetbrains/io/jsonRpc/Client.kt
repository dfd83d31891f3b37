// Stand-in for the host IDE API: a client connected to the built-in web server (here: a WebSocket), holding user data.
package org.jetbrains.io.jsonRpc

import com.intellij.openapi.util.UserDataHolderBase

abstract class Client : UserDataHolderBase()
