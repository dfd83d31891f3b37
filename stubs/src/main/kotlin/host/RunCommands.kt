// Stand-in for the host IDE: the `run` command of the launcher. It selects the environment for the file as the
// toolbar's environment chooser would (`--env`), finds the Run icons of the file's gutter (the
// `com.intellij.runLineMarkerContributor` extensions of its language), performs the action of one icon
// (`--request N` counts from 1, `--request NAME` takes the icon whose tooltip names it) or of each in turn, and waits
// until the runs have ended; their consoles print to standard output. With `--request-tab`, the Request tab of each run
// is printed after it; a click (`--click TEXT`) that changed the file prints the file. `--debug` performs the icon's
// Debug action (its second) with the stand-in debugger installed, `--var debugger=NAME` is the debugger picked in the
// run configuration, and `--services` prints each run's node of the Services view after it.
package host

import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.ComponentUtil
import javax.swing.JTextField
import com.intellij.openapi.editor.impl.EditorFactoryImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

object RunCommands {
  private const val SELECTED_ENVIRONMENTS = "com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments"
  private const val RUN_TIMEOUT_MILLIS = 60_000L
  private const val QUIET_MILLIS = 1_500L

  /**
   * Waits until the run ends. A streamed response with an input line below it runs until stopped: once the console has
   * been quiet a while, the `--input` lines are typed into the input one by one, then the run is stopped (or after
   * `--seconds N`); false if the run has not ended in time.
   */
  fun awaitRun(): Boolean {
    val inputs = ArrayDeque(Main.options.inputs)
    val start = System.currentTimeMillis()
    val stopAt = Main.options.named["seconds"]?.toLongOrNull()?.let { start + it * 1000 }
    while (!Runs.awaitAll(100)) {
      val now = System.currentTimeMillis()
      if (now - start > RUN_TIMEOUT_MILLIS) return false
      val input = ConsoleViewImpl.getConsoles().flatMap { ComponentUtil.findComponentsOfType(it.component, JTextField::class.java) }.lastOrNull() ?: continue
      val quiet = now - ConsoleViewImpl.getLastPrintTime() > QUIET_MILLIS
      when {
        stopAt != null && now > stopAt -> Runs.stopAll()
        !quiet -> continue
        inputs.isNotEmpty() -> ApplicationManager.getApplication().invokeAndWait { input.text = inputs.removeFirst(); input.postActionEvent() }
        stopAt == null -> Runs.stopAll()
      }
    }
    // A stopped stream prints its close line after the run has ended.
    val end = System.currentTimeMillis()
    while (System.currentTimeMillis() - maxOf(ConsoleViewImpl.getLastPrintTime(), end) < 500 && System.currentTimeMillis() - end < 3_000) Thread.sleep(50)
    return true
  }

  /** A person's edits of a run configuration before running it: `--var debugger=NAME` is the debugger picked in its settings. */
  fun editConfiguration(configuration: Any) {
    val debugger = Main.options.vars["debugger"] ?: return
    val settings = configuration.javaClass.getMethod("getSettings").invoke(configuration)
    settings.javaClass.getMethod("setDebugger", String::class.java).invoke(settings, debugger)
  }

  fun run(project: HostProject, path: String): Int {
    val file = Main.psiFile(project, path) ?: return 1
    val debug = "debug" in Main.options.flags
    if (debug) StandInDebugger.install()
    Main.options.named["env"]?.let { env ->
      val virtualFile = file.virtualFile ?: return 1
      val selected = Descriptor.loadClass(SELECTED_ENVIRONMENTS)
      selected.getMethod("set", VirtualFile::class.java, String::class.java).invoke(project.getService(selected), virtualFile, env)
    }

    val icons = ApplicationManager.getApplication().runReadAction(Computable {
      val contributors = Descriptor.beans("com.intellij.runLineMarkerContributor")
        .filter { it.attributes["language"] == file.language.id }
        .map { it.instance as RunLineMarkerContributor }
      val result = mutableListOf<Pair<String, RunLineMarkerContributor.Info>>()
      fun collect(element: PsiElement) {
        contributors.firstNotNullOfOrNull { it.getInfo(element) }?.let { result += (it.tooltipProvider?.apply(element) ?: "") to it }
        var child = element.firstChild
        while (child != null) {
          collect(child)
          child = child.nextSibling
        }
      }
      collect(file)
      result
    })

    val request = Main.options.named["request"]
    val chosen = when {
      request == null -> icons
      request.toIntOrNull() != null -> listOfNotNull(icons.getOrNull(request.toInt() - 1))
      else -> icons.filter { (tooltip, _) -> tooltip.contains("'$request'") }
    }
    if (chosen.isEmpty()) {
      System.err.println(if (request == null) "no request to run in $path" else "no request '$request' in $path")
      return 1
    }

    val textBefore = file.virtualFile?.let { String(it.contentsToByteArray()) }
    EditorImpl.resetClick()
    for ((index, icon) in chosen.withIndex()) {
      if (index > 0) println()
      val action = if (debug) icon.second.actions.getOrNull(1) else icon.second.actions.first()
      if (action == null) {
        System.err.println("no Debug action on '${icon.first}'")
        return 1
      }
      action.actionPerformed(AnActionEvent(project))
      if (!awaitRun()) {
        System.err.println("the run did not end within ${RUN_TIMEOUT_MILLIS / 1000} s")
        return 1
      }
      // What the run printed on the EDT, and what a click did there (which may go on on the EDT), is out before the
      // next run starts.
      repeat(2) { ApplicationManager.getApplication().invokeAndWait {} }
      if ("services" in Main.options.flags) ServicesView.print(project)
      if ("request-tab" in Main.options.flags) {
        EditorFactoryImpl.INSTANCE.editors.forEach { println("[request tab]\n" + it.visibleText) }
      }
      EditorFactoryImpl.INSTANCE.editors.forEach { EditorFactoryImpl.INSTANCE.releaseEditor(it) }
    }
    // A click may change the file (a tag added above a request): the file is printed as saved.
    val textAfter = file.virtualFile?.let { String(it.contentsToByteArray()) }
    if (textAfter != textBefore) print("[file] $path\n$textAfter")
    return 0
  }
}
