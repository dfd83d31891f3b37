// Stand-in for the host IDE: the `serve` command of the launcher. It starts the built-in web server with the plug-in's
// `com.intellij.httpRequestHandler` extensions, prints its address and serves for `--seconds N`, else until standard
// input ends (Ctrl-D).
package host

import org.jetbrains.ide.BuiltInServerManager
import java.io.OutputStream

object ServeCommands {
  fun serve(): Int {
    val seconds = Main.options.named["seconds"]?.let { it.toLongOrNull()?.takeIf { n -> n >= 0 } ?: return Main.usage() }
    val port = try {
      BuiltInServerManager.getInstance().port
    }
    catch (e: IllegalStateException) {
      System.err.println(e.message)
      return 1
    }
    println("Built-in server: http://localhost:$port/")
    System.out.flush()
    if (seconds != null) Thread.sleep(seconds * 1000) else System.`in`.transferTo(OutputStream.nullOutputStream())
    return 0
  }
}
