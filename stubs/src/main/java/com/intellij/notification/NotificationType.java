// Stand-in for the IDE platform: the severity of a notification, in increasing order.
package com.intellij.notification;

public enum NotificationType {
  INFORMATION, WARNING, ERROR, IDE_UPDATE
}
