// Stand-in for the host IDE API: the severity of a notification balloon.
package com.intellij.notification;

public enum NotificationType {
  INFORMATION, WARNING, ERROR
}
