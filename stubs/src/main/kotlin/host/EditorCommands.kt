// Stand-in for the host IDE: the launcher's `format FILE` (reformats FILE with its language's formatter, saves and
// prints it) and `type FILE POS TEXT` (types TEXT at POS one character at a time: the descriptor's typed-handler
// delegates hear each character first, then it goes in; prints what they did and the file, saved).
package host

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.codeStyle.CodeStyleManager

object EditorCommands {
  fun format(project: HostProject, path: String): Int {
    val file = Main.psiFile(project, path) ?: return 1
    ApplicationManager.getApplication().runWriteAction { CodeStyleManager.getInstance(project).reformat(file) }
    Main.printDocument(file)
    return 0
  }

  fun type(project: HostProject, path: String, position: String, text: String): Int {
    val file = Main.psiFile(project, path) ?: return 1
    val manager = PsiDocumentManager.getInstance(project)
    val document = manager.getDocument(file) ?: return 1
    val editor = HostEditor(document, project, Highlighting.offset(document.text, position))
    val delegates = Descriptor.extensions<TypedHandlerDelegate>("com.intellij.typedHandler")
    for (c in text) {
      val psi = manager.getPsiFile(document) ?: return 1
      ApplicationManager.getApplication().runReadAction { delegates.forEach { it.checkAutoPopup(c, project, editor, psi) } }
      ApplicationManager.getApplication().runWriteAction {
        document.insertString(editor.caretModel.offset, c.toString())
        editor.caretModel.moveToOffset(editor.caretModel.offset + 1)
        manager.commitDocument(document)
      }
    }
    Main.printDocument(file)
    return 0
  }
}
