package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager

/**
 * Whether a link offers what's new: [isNeeded] as the service answers when the factory is made (which may write the
 * what's-new file, so it is made off the EDT), and each later change of it for [subscribe]rs.
 */
internal class HttpClientWhatsNeededPropertyFactory {
  val isNeeded: Boolean = HttpClientNotificationWhatsNewService.getInstance().isWhatsNewNeeded()

  /** Calls [listener] with each new status until [parentDisposable] is disposed. */
  fun subscribe(parentDisposable: Disposable, listener: (Boolean) -> Unit) {
    ApplicationManager.getApplication().messageBus.connect(parentDisposable)
      .subscribe(HttpClientNotificationWhatsNewService.TOPIC, object : HttpClientNotificationWhatsNewService.Listener {
        override fun whatsNewStatusChanged(newStatus: Boolean) = listener(newStatus)
      })
  }
}
