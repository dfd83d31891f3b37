// Stand-in for the host IDE: an editor over a file's document with the caret at one offset, made by the
// launcher for the commands that act at a position (`intentions`, `intention`).
package host

import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase

class HostEditor(private val document: Document, private val project: Project?, offset: Int) : UserDataHolderBase(), Editor {
  private val caretModel = object : CaretModel {
    private var caretOffset = offset

    override fun getOffset(): Int = caretOffset

    override fun moveToOffset(offset: Int) {
      caretOffset = offset.coerceIn(0, document.textLength)
    }
  }

  override fun getDocument(): Document = document

  override fun getCaretModel(): CaretModel = caretModel

  override fun getProject(): Project? = project
}
