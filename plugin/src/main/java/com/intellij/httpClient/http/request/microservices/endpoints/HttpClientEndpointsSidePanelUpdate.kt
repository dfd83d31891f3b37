/*
 * Refreshes the side panel for new generation requests: highlighters are cleared first, an empty
 * list just empties the panel, and otherwise the editor is shown if needed before the requests are
 * added.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.microservices.utils.ENDPOINTS_HTTP_CLIENT_ACTIVATED_EVENT

internal suspend fun HttpClientEndpointsSidePanel.updateRequests(generationRequests: List<HttpRequestUrlsGenerationRequest>) {
  removeHighlighters()

  if (generationRequests.isEmpty()) {
    component.removeAll()
    return
  }

  // an editor that is not initialized yet counts as not showing
  val httpClientEditorShowing = try {
    myHttpClientEditor.editor.component.isShowing
  }
  catch (e: UninitializedPropertyAccessException) {
    false
  }
  // The activation event is logged only on an update that has to bring the editor into view.
  if (!httpClientEditorShowing) {
    ENDPOINTS_HTTP_CLIENT_ACTIVATED_EVENT.log(project)
    showEditor()
  }

  addRequests(generationRequests)

  component.revalidate()
  component.repaint()
}
