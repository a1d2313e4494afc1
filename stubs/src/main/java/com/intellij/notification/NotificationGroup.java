// Stand-in for the IDE platform: a named group of notifications.
package com.intellij.notification;

public class NotificationGroup {
  private final String myDisplayId;

  public NotificationGroup(String displayId) {
    myDisplayId = displayId;
  }

  public String getDisplayId() {
    return myDisplayId;
  }

  public Notification createNotification(String title, String content, NotificationType type) {
    return new Notification(myDisplayId, title, content, type);
  }

  public Notification createNotification(String content, NotificationType type) {
    return createNotification("", content, type);
  }
}
