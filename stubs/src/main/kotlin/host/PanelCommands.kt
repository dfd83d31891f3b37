// Stand-in for the host IDE: the launcher's `notifications FILE` (the panels the descriptor's editor notification
// providers show above FILE, heaviest first: their text, links, buttons (by tooltip), toolbar actions and combo items; `--click TEXT` clicks
// a link, an action or a combo item, `ITEM > ACTION` for an action in an item's popup) and `action ID [FILE [POS]]`
// (performs a registered action with FILE, the selected file, its PSI, an editor at POS and the endpoints declared at
// POS as the Endpoints view's selection as data). A toolbar action is clicked with the file's editor as data and a mouse
// event on the toolbar. Runs a click or an action started are waited for; then the files it made or changed, scratch
// files included, are printed as `[file] PATH` and their text.
package host

import com.intellij.ide.DataManager
import com.intellij.microservices.endpoints.EndpointsViewDataKeys
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Weighted
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.ComponentUtil
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.InplaceButton
import com.intellij.ui.components.ActionLink
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComponent
import kotlin.io.path.isRegularFile
import kotlin.io.path.readText
import kotlin.streams.asSequence

object PanelCommands {
  fun notifications(project: HostProject, path: String): Int {
    val file = Main.psiFile(project, path)?.virtualFile ?: return 1
    val editor = FileEditorManager.getInstance(project).openFile(file, false)[0]
    val panels = ApplicationManager.getApplication().runReadAction(Computable {
      Descriptor.extensions<EditorNotificationProvider>("com.intellij.editorNotificationProvider")
        .mapNotNull { it.collectNotificationData(project, file)?.apply(editor) }
    }).sortedByDescending { (it as? Weighted)?.weight ?: 0.0 }
    HostApplication.awaitPending()
    val click = Main.options.named["click"]
    val clickable = mutableMapOf<String, () -> Unit>()
    for (panel in panels) {
      println("[panel] " + ((panel as? EditorNotificationPanel)?.text ?: ""))
      for (link in ComponentUtil.findComponentsOfType<HyperlinkLabel>(panel, HyperlinkLabel::class.java)) {
        println("  [link] ${link.text}")
        clickable[link.text] = link::doClick
      }
      for (link in ComponentUtil.findComponentsOfType<ActionLink>(panel, ActionLink::class.java)) {
        println("  [link] ${link.text}")
        clickable[link.text] = link::doClick
      }
      for (button in ComponentUtil.findComponentsOfType<InplaceButton>(panel, InplaceButton::class.java)) {
        println("  [button] ${button.toolTipText}")
        clickable[button.toolTipText] = button::doClick
      }
      for (toolbar in ComponentUtil.findComponentsOfType<ActionToolbarImpl>(panel, ActionToolbarImpl::class.java)) {
        val base = DataManager.getInstance().getDataContext(toolbar.targetComponent)
        // The panel sits above the file's editor, which answers for it.
        val context = DataContext { dataId -> if (CommonDataKeys.EDITOR.`is`(dataId)) (editor as TextEditor).editor else base.getData(dataId) }
        for (action in toolbar.actionGroup.getChildren(null)) {
          val event = AnActionEvent(project, context)
          ApplicationManager.getApplication().runReadAction { action.update(event) }
          val text = event.presentation.text ?: action.templatePresentation.text ?: ""
          if (action is ComboBoxAction) {
            val component = action.createCustomComponent(event.presentation, toolbar.place)
            toolbar.add(component)
            val button = ComponentUtil.findComponentsOfType<ComboBoxAction.ComboBoxButton>(component, ComboBoxAction.ComboBoxButton::class.java).first()
            val items = ApplicationManager.getApplication().runReadAction(Computable { button.popupGroup.getChildren(null).toList() })
            println("  [combo] $text: " + items.joinToString(", ") { item(it, event, clickable, context) })
          }
          else {
            println("  [action] $text")
            clickable[text] = {
              action.actionPerformed(AnActionEvent(project, context, MouseEvent(toolbar, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false)))
            }
          }
        }
      }
    }
    if (click != null) {
      val target = clickable[click] ?: return 1.also { System.err.println("nothing to click named '$click'") }
      println("[click] $click")
      changedFiles(project) {
        target()
        awaitRuns()
      }
    }
    return 0
  }

  /** The text of a combo item (with the actions of its popup), made clickable. */
  private fun item(action: AnAction, event: AnActionEvent, clickable: MutableMap<String, () -> Unit>, context: DataContext): String {
    val text = action.templatePresentation.text ?: ""
    clickable[text] = { action.actionPerformed(AnActionEvent(event.project, context)) }
    val children = (action as? ActionGroup)?.takeIf { it.templatePresentation.isPopupGroup }?.getChildren(null).orEmpty()
    children.forEach { child -> clickable["$text > ${child.templatePresentation.text}"] = { child.actionPerformed(AnActionEvent(event.project, context)) } }
    return if (children.isEmpty()) text else "$text (" + children.joinToString(" | ") { it.templatePresentation.text ?: "" } + ")"
  }

  fun action(project: HostProject, id: String, path: String?, position: String?): Int {
    val action = ActionManager.getInstance().getAction(id) ?: return 1.also { System.err.println("no action $id") }
    val file = path?.let { Main.psiFile(project, it) ?: return 1 }
    val document = file?.let { PsiDocumentManager.getInstance(project).getDocument(it) }
    val editor = document?.let { HostEditor(it, project, position?.let { p -> Highlighting.offset(it.text, p) } ?: 0) }
    file?.virtualFile?.let { FileEditorManager.getInstance(project).openFile(it, false) }  // FILE is the selected file
    val context = DataContext { dataId ->
      when {
        CommonDataKeys.PROJECT.`is`(dataId) -> project
        CommonDataKeys.VIRTUAL_FILE.`is`(dataId) -> file?.virtualFile
        CommonDataKeys.PSI_FILE.`is`(dataId) -> file
        CommonDataKeys.EDITOR.`is`(dataId) -> editor
        EndpointsViewDataKeys.SELECTED_URL_TARGETS.`is`(dataId) -> editor?.let { e ->
          OpenApiEndpoints.targets(project).filter { it.resolveToPsiElement().let { key -> key.containingFile == file && key.parent.textRange.contains(e.caretModel.offset) } }
        }
        else -> null
      }
    }
    changedFiles(project) {
      action.actionPerformed(AnActionEvent(project, context))
      awaitRuns()
    }
    return 0
  }

  /** Waits for the runs an action started, and for those that they started in turn. */
  private fun awaitRuns() {
    do {
      RunCommands.awaitRun()
      Thread.sleep(300)
    }
    while (!Runs.awaitAll(0))
  }

  /** Runs [change], then prints each file of the project (outside `.idea`, or a scratch file) that it made or changed. */
  private fun changedFiles(project: HostProject, change: () -> Unit) {
    fun snapshot(): Map<Path, String> = Files.walk(project.baseDir).use { paths ->
      paths.asSequence().filter { path ->
        path.isRegularFile() && project.baseDir.relativize(path).let { !it.startsWith(".idea") || it.startsWith(Path.of(".idea", "scratches")) }
      }.associateWith { it.readText() }
    }
    val before = snapshot()
    change()
    ApplicationManager.getApplication().invokeAndWait { FileDocumentManager.getInstance().saveAllDocuments() }
    for ((file, text) in snapshot()) {
      if (before[file] != text) print("[file] ${project.baseDir.relativize(file)}\n$text")
    }
  }
}
