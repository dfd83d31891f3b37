// Stand-in for the host IDE: the debugger another plug-in would add on the plug-in's `com.intellij.httpClient.requestDebugger`
// point. `run --debug` installs it; asked to start a session, it prints the session (host name, the request's method and
// URL) and lets the request go on. It implements the plug-in's interface by name, as the stand-in is built first.
package host

import java.lang.reflect.Proxy

object StandInDebugger {
  const val NAME = "stand-in"
  private const val INTERFACE = "com.intellij.httpClient.http.request.debug.HttpRequestDebugger"

  private val installed by lazy {
    val type = Descriptor.loadClass(INTERFACE)
    val debugger = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
      when (method.name) {
        "getPresentableName" -> NAME
        "startDebugSession" -> {
          val request = args[1]
          val httpMethod = request.javaClass.getMethod("getHttpMethod").invoke(request)
          val url = request.javaClass.getMethod("getURL").invoke(request)
          println("[debugger] session for ${args[2]}: $httpMethod $url")
        }
        "hashCode" -> System.identityHashCode(proxy)
        "equals" -> proxy === args[0]
        "toString" -> "debugger $NAME"
        else -> null
      }
    }
    Descriptor.addExtension("com.intellij.httpClient.requestDebugger", debugger)
  }

  fun install() = installed
}
