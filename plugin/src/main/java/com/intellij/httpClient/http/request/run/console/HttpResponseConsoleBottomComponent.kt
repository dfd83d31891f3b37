package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.Disposable
import javax.swing.JComponent

/** What a console shows below a response's output, until it is disposed. */
interface HttpResponseConsoleBottomComponent : Disposable {
  val component: JComponent
}
