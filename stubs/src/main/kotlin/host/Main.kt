// Stand-in for the host IDE: the launcher. It loads the plug-in from its descriptor
// (META-INF/plugin.xml on the class path), opens a folder as the project and runs one command.
package host

import com.intellij.modcommand.ModCommandAction
import com.intellij.navigation.ChooseByNameContributorEx
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FindSymbolParameters
import java.nio.file.Path
import kotlin.system.exitProcess

object Main {
  @JvmStatic
  fun main(args: Array<String>) {
    val code = run(args.toList())
    System.out.flush()
    exitProcess(code)
  }

  /** The options of the command being run: stand-ins read the human answers (`--choose`, `--var`) here. */
  @Volatile
  var options: LauncherOptions = LauncherOptions.parse(emptyList())

  /** Runs one launcher command; returns the exit code. */
  fun run(args: List<String>): Int {
    val options = LauncherOptions.parse(args)
    this.options = options
    val command = options.positional.firstOrNull() ?: return usage()
    val arguments = options.positional.drop(1)
    val project = Host.openProject(Path.of(options.projectDir))
    return when (command) {
      "highlight" -> highlight(project, arguments.getOrNull(0) ?: return usage())
      "fix" -> fix(project, arguments.getOrNull(0) ?: return usage(), arguments.getOrNull(1) ?: return usage(),
                   arguments.getOrNull(2) ?: return usage())
      "goto" -> goto(project, arguments.getOrNull(0) ?: return usage())
      "intentions" -> IntentionCommands.intentions(project, arguments.getOrNull(0) ?: return usage(), arguments.getOrNull(1) ?: return usage())
      "intention" -> IntentionCommands.intention(project, arguments.getOrNull(0) ?: return usage(), arguments.getOrNull(1) ?: return usage(),
                                                 arguments.getOrNull(2) ?: return usage())
      "resolve" -> NavigationCommands.resolve(project, arguments.getOrNull(0) ?: return usage(), arguments.getOrNull(1) ?: return usage())
      "complete" -> CompletionCommands.complete(project, arguments.getOrNull(0) ?: return usage(), arguments.getOrNull(1) ?: return usage())
      "markers" -> NavigationCommands.markers(project, arguments.getOrNull(0) ?: return usage())
      "run" -> RunCommands.run(project, arguments.getOrNull(0) ?: return usage())
      "serve" -> ServeCommands.serve()
      "format" -> EditorCommands.format(project, arguments.getOrNull(0) ?: return usage())
      "type" -> EditorCommands.type(project, arguments.getOrNull(0) ?: return usage(), arguments.getOrNull(1) ?: return usage(),
                                    arguments.getOrNull(2) ?: return usage())
      "notifications" -> PanelCommands.notifications(project, arguments.getOrNull(0) ?: return usage())
      "action" -> PanelCommands.action(project, arguments.getOrNull(0) ?: return usage(), arguments.getOrNull(1), arguments.getOrNull(2))
      "injections" -> InjectionCommands.injections(project, arguments.getOrNull(0) ?: return usage())
      "settings" -> SettingsCommands.settings(arguments.getOrNull(0) ?: return usage())
      else -> {
        System.err.println("unknown command: $command")
        usage()
      }
    }.also { project.saveState() }
  }

  private fun highlight(project: HostProject, path: String): Int {
    val file = psiFile(project, path) ?: return 1
    Highlighting.highlight(file).forEach { println(Highlighting.render(file, it)) }
    return 0
  }

  private fun fix(project: HostProject, path: String, position: String, text: String): Int {
    val file = psiFile(project, path) ?: return 1
    val offset = Highlighting.offset(file.text, position)
    val fix = Highlighting.highlight(file)
      .filter { offset in it.startOffset..it.endOffset }
      .flatMap { it.fixes }
      .firstOrNull { Highlighting.fixName(it).contains(text, ignoreCase = true) }
    if (fix == null) {
      System.err.println("no fix '$text' at $position")
      return 1
    }
    if (fix is Highlighting.QuickFix) fix.apply() else (fix as ModCommandAction).perform(ModCommandAction.ActionContext(project, file, offset))
    printDocument(file)
    return 0
  }

  private fun goto(project: HostProject, name: String): Int {
    val parameters = FindSymbolParameters(project, GlobalSearchScope.projectScope(project))
    val items = mutableListOf<NavigationItem>()
    ApplicationManager.getApplication().runReadAction {
      // Only symbols whose name equals NAME exactly are found, whereas the IDE's Go to Symbol
      // popup matches the typed text against names as a pattern.
      for (contributor in Descriptor.extensions<Any>("com.intellij.gotoSymbolContributor")) {
        (contributor as? ChooseByNameContributorEx)?.processElementsWithName(name, { items += it; true }, parameters)
      }
    }
    for (item in items) {
      val presentation = item.presentation
      println("${item.name}: ${presentation?.presentableText} (${presentation?.locationString})")
    }
    return if (items.isEmpty()) 1 else 0
  }

  /** Saves the document of [file] and prints its text. */
  fun printDocument(file: PsiFile) {
    val document = PsiDocumentManager.getInstance(file.project).getDocument(file)
    FileDocumentManager.getInstance().saveAllDocuments()
    print(document?.text ?: file.text)
  }

  /** Saves the documents and prints each scratch file opened in an editor (`[file] PATH` and its text). */
  fun printOpenedScratchFiles(project: HostProject) {
    ApplicationManager.getApplication().invokeAndWait { FileDocumentManager.getInstance().saveAllDocuments() }
    for (file in FileEditorManager.getInstance(project).openFiles.filter { ScratchRootType.getInstance().containsFile(it) }) {
      print("[file] ${project.baseDir.relativize(Path.of(file.path))}\n${VfsUtilCore.loadText(file)}")
    }
  }

  fun psiFile(project: HostProject, path: String): PsiFile? {
    val nioPath = project.baseDir.resolve(path).takeIf { it.toFile().exists() } ?: Path.of(path)
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(nioPath.toAbsolutePath().normalize())
    val file = virtualFile?.let { PsiManager.getInstance(project).findFile(it) }
    if (file == null) System.err.println("cannot open $path")
    return file
  }

  fun usage(): Int {
    System.err.println("usage: host.Main [--project DIR] [--choose TEXT] [--var NAME=VALUE] [--registry KEY=VALUE] COMMAND ARGS...")
    System.err.println("commands: highlight FILE | fix FILE LINE:COL TEXT | goto NAME | intentions FILE LINE:COL | intention FILE LINE:COL TEXT\n  | resolve FILE LINE:COL | complete FILE LINE:COL [--choose TEXT] | markers FILE | run FILE [--env NAME] [--request N|NAME] [--click TEXT] [--request-tab] [--debug] [--services] [--input TEXT] [--seconds N] | serve [--seconds N]\n  | notifications FILE [--click TEXT] | action ID [FILE [LINE:COL]] | injections FILE | settings colors\n  | format FILE | type FILE LINE:COL TEXT")
    return 2
  }
}

/** Launcher options: the project folder and the answers a human would give. */
class LauncherOptions(
  val projectDir: String,
  val choose: List<String>,
  val vars: Map<String, String>,
  /** Registry keys set for this run (`--registry KEY=VALUE`). */
  val registry: Map<String, String>,
  val named: Map<String, String>,
  /** Options without a value (`--request-tab`, `--debug`, `--services`). */
  val flags: Set<String>,
  /** Lines typed into a run's console input, in order (`--input TEXT`). */
  val inputs: List<String>,
  val positional: List<String>,
) {
  companion object {
    private val VALUED = setOf("--project", "--choose", "--var", "--registry", "--env", "--request", "--seconds", "--click", "--input")
    private val FLAGS = setOf("--request-tab", "--debug", "--services")

    fun parse(args: List<String>): LauncherOptions {
      var project = "."
      val choose = mutableListOf<String>()
      val vars = linkedMapOf<String, String>()
      val registry = linkedMapOf<String, String>()
      val named = linkedMapOf<String, String>()
      val positional = mutableListOf<String>()
      val flags = linkedSetOf<String>()
      val inputs = mutableListOf<String>()
      var i = 0
      while (i < args.size) {
        val arg = args[i]
        if (arg in VALUED && i + 1 < args.size) {
          val value = args[i + 1]
          when (arg) {
            "--project" -> project = value
            "--choose" -> choose += value
            "--var" -> vars[value.substringBefore('=')] = value.substringAfter('=', "")
            "--registry" -> registry[value.substringBefore('=')] = value.substringAfter('=', "")
            "--input" -> inputs += value
            else -> named[arg.removePrefix("--")] = value
          }
          i += 2
        }
        else {
          if (arg in FLAGS) flags += arg.removePrefix("--") else positional += arg
          i++
        }
      }
      return LauncherOptions(project, choose, vars, registry, named, flags, inputs, positional)
    }
  }
}
