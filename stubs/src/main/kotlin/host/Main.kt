// Stand-in for the host IDE: the launcher. It loads the plug-in from its descriptor
// (META-INF/plugin.xml on the class path), opens a folder as the project and runs one command.
package host

import kotlin.system.exitProcess

object Main {
  @JvmStatic
  fun main(args: Array<String>) {
    val code = run(args.toList())
    System.out.flush()
    exitProcess(code)
  }

  /** Runs one launcher command; returns the exit code. */
  fun run(args: List<String>): Int {
    val options = LauncherOptions.parse(args)
    val command = options.positional.firstOrNull() ?: return usage()
    val descriptor = Thread.currentThread().contextClassLoader.getResource("META-INF/plugin.xml")
    if (descriptor == null) {
      System.err.println("META-INF/plugin.xml is not on the class path")
      return 2
    }
    System.err.println("unknown command: $command")
    return usage()
  }

  private fun usage(): Int {
    System.err.println("usage: host.Main [--project DIR] [--choose TEXT] [--var NAME=VALUE] COMMAND ARGS...")
    return 2
  }
}

/** Launcher options: the project folder and the answers a human would give. */
class LauncherOptions(
  val projectDir: String,
  val choose: List<String>,
  val vars: Map<String, String>,
  val named: Map<String, String>,
  val positional: List<String>,
) {
  companion object {
    private val VALUED = setOf("--project", "--choose", "--var", "--env", "--request")

    fun parse(args: List<String>): LauncherOptions {
      var project = "."
      val choose = mutableListOf<String>()
      val vars = linkedMapOf<String, String>()
      val named = linkedMapOf<String, String>()
      val positional = mutableListOf<String>()
      var i = 0
      while (i < args.size) {
        val arg = args[i]
        if (arg in VALUED && i + 1 < args.size) {
          val value = args[i + 1]
          when (arg) {
            "--project" -> project = value
            "--choose" -> choose += value
            "--var" -> vars[value.substringBefore('=')] = value.substringAfter('=', "")
            else -> named[arg.removePrefix("--")] = value
          }
          i += 2
        }
        else {
          positional += arg
          i++
        }
      }
      return LauncherOptions(project, choose, vars, named, positional)
    }
  }
}
