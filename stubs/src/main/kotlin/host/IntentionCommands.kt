// Stand-in for the host IDE: the launcher's `intentions FILE POS` (lists the texts of the intentions
// available at POS) and `intention FILE POS TEXT` (invokes the one whose text contains TEXT and waits for the
// background work it started; what it prints, balloons and popups, goes to stdout; a changed document is saved and
// printed, and so is each scratch file it opened). Intentions are the
// descriptor's `<intentionAction>` entries for the file's language.
package host

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile

object IntentionCommands {
  fun intentions(project: HostProject, path: String, position: String): Int {
    val file = Main.psiFile(project, path) ?: return 1
    val editor = editor(project, file, position) ?: return 1
    available(project, file, editor).forEach { println(it.text) }
    return 0
  }

  fun intention(project: HostProject, path: String, position: String, text: String): Int {
    val file = Main.psiFile(project, path) ?: return 1
    val editor = editor(project, file, position) ?: return 1
    val intention = available(project, file, editor).firstOrNull { it.text.contains(text, ignoreCase = true) }
    if (intention == null) {
      System.err.println("no intention '$text' at $position")
      return 1
    }
    val before = editor.document.modificationStamp
    if (intention.startInWriteAction()) ApplicationManager.getApplication().runWriteAction { intention.invoke(project, editor, file) }
    else intention.invoke(project, editor, file)
    HostApplication.awaitPending()
    Main.printOpenedScratchFiles(project)
    if (editor.document.modificationStamp != before) {
      PsiDocumentManager.getInstance(project).commitAllDocuments()
      Main.printDocument(file)
    }
    return 0
  }

  private fun editor(project: HostProject, file: PsiFile, position: String): HostEditor? {
    val document = PsiDocumentManager.getInstance(project).getDocument(file) ?: return null.also { System.err.println("no document for ${file.name}") }
    return HostEditor(document, project, Highlighting.offset(document.text, position))
  }

  private fun available(project: HostProject, file: PsiFile, editor: HostEditor): List<IntentionAction> =
    Descriptor.beans("com.intellij.intentionAction")
      .filter { bean -> bean.attributes["language"].let { it == null || it == file.language.id } }
      .map { it.instance as IntentionAction }
      .filter { ApplicationManager.getApplication().runReadAction(Computable { it.isAvailable(project, editor, file) }) }
}
