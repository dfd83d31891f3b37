/*
 * Tracks whether the HTTP client's what's-new content still needs to be shown by comparing a
 * version number stored in application-wide properties against 4. isWhatsNewNeeded reads that
 * number and also requires hasWhatsNewFile(), while whatsNewIsNotNeededAnymore stores 4 and
 * broadcasts the new status on TOPIC to Listener subscribers.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.messages.Topic

@Service
class HttpClientNotificationWhatsNewService {
  fun isWhatsNewNeeded(): Boolean {
    // A missing property reads as 0, so the result is true until 4 or more is stored and
    // hasWhatsNewFile() also reports true.
    return PropertiesComponent.getInstance().getInt("http.client.last.whats.new.version", 0) < 4 && hasWhatsNewFile()
  }

  fun whatsNewIsNotNeededAnymore() {
    // After 4 is stored, isWhatsNewNeeded returns false from then on.
    PropertiesComponent.getInstance().setValue("http.client.last.whats.new.version", 4, 0)

    // syncPublisher calls every subscriber on this thread before returning, passing false as the
    // new status.
    ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).whatsNewStatusChanged(false)
  }

  companion object {
    @JvmStatic
    fun getInstance(): HttpClientNotificationWhatsNewService {
      return ApplicationManager.getApplication().getService(HttpClientNotificationWhatsNewService::class.java)
    }

    @JvmStatic
    internal val whatsNewNeededPropertyFactory: HttpClientWhatsNeededPropertyFactory
      @RequiresBackgroundThread
      get() = HttpClientWhatsNeededPropertyFactory()

    val TOPIC: Topic<Listener> = Topic("HTTP_CLIENT_NOTIFICATION_WHATS_NEW_SERVICE_TOPIC", Listener::class.java)
  }

  interface Listener {
    fun whatsNewStatusChanged(newStatus: Boolean)
  }
}
