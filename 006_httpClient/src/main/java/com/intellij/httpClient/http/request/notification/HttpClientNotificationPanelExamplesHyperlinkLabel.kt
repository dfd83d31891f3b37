package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.fileEditor.FileEditor
import java.util.function.Consumer
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * The place of the examples link on the toolbar above a request file; [executeAction] performs an action of the
 * panel by id. The link's examples are not part of this plug-in's sources, so the place stays empty.
 */
class HttpClientNotificationPanelExamplesHyperlinkLabel(fileEditor: FileEditor, executeAction: Consumer<String>, isToolbarV2: Boolean) {
  val component: JComponent = JPanel()
}
