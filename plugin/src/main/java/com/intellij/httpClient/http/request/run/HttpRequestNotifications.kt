/*
 * Shows the HTTP client's error and warning balloons for a project, both under a single
 * notification group.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project

/**
 * Balloons of the HTTP client's runs.
 */
object HttpRequestNotifications {
  /**
   * Both methods use this group, so errors and warnings share the same group settings.
   */
  private const val GROUP_ID = "HTTP Client"

  @JvmStatic
  fun showErrorBalloon(project: Project, title: String, message: String) {
    Notification(GROUP_ID, title, message, NotificationType.ERROR).notify(project)
  }

  @JvmStatic
  fun showWarningBalloon(project: Project, title: String, message: String) {
    Notification(GROUP_ID, title, message, NotificationType.WARNING).notify(project)
  }
}
