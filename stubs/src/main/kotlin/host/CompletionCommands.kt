// Stand-in for the host IDE: the launcher's `complete FILE POS`. The items are the variants of the reference at POS
// (its own or a contributed one, see NavigationCommands.references) that start with the text typed before POS, as
// basic completion offers them; with `--choose TEXT` the item TEXT replaces that text, its insert handler runs, and
// the changed file is saved and printed.
package host

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiDocumentManager

object CompletionCommands {
  fun complete(project: HostProject, path: String, position: String): Int {
    val file = Main.psiFile(project, path) ?: return 1
    val documents = PsiDocumentManager.getInstance(project)
    val document = documents.getDocument(file) ?: return 1
    val offset = Highlighting.offset(document.text, position)
    val (start, items) = ApplicationManager.getApplication().runReadAction(Computable {
      val reference = NavigationCommands.referenceAt(file.findElementAt(maxOf(offset - 1, 0)), offset)
      val start = reference?.absoluteRange?.startOffset ?: offset
      val prefix = document.text.substring(start, offset)
      start to reference?.variants.orEmpty().filterIsInstance<LookupElement>().filter { it.lookupString.startsWith(prefix, ignoreCase = true) }
    })
    val choice = Main.options.choose.firstOrNull()
    if (choice == null) {
      items.forEach { println(it.lookupString) }
      return 0
    }
    val item = items.firstOrNull { it.lookupString == choice } ?: return 1.also { System.err.println("no item '$choice' at $position") }
    ApplicationManager.getApplication().runWriteAction {
      document.replaceString(start, offset, item.lookupString)
      documents.commitDocument(document)
      item.handleInsert(InsertionContext(file, document, start + item.lookupString.length))
      documents.commitDocument(document)
    }
    Main.printDocument(file)
    return 0
  }
}
