// Stand-in for the IDE platform: a named group of notifications.
package com.intellij.notification;

public class NotificationGroup {
  private final String myDisplayId;

  public NotificationGroup(String displayId) {
    myDisplayId = displayId;
  }

  /** A group shown the given way; whether it is logged makes no difference here. */
  public NotificationGroup(String displayId, NotificationDisplayType displayType, boolean isLogByDefault) {
    this(displayId);
  }

  public String getDisplayId() {
    return myDisplayId;
  }

  public Notification createNotification(String title, String content, NotificationType type) {
    return new Notification(myDisplayId, title, content, type);
  }

  public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
    return createNotification(title, content, type).setListener(listener);
  }

  public Notification createNotification(String content, NotificationType type) {
    return createNotification("", content, type);
  }

  /** The group registered under the id (notificationGroup); the registry the manager keeps, else none. */
  public static NotificationGroup findRegisteredGroup(String displayId) {
    return null;
  }

  /** A group whose notifications show in the tool window of the id. */
  public static NotificationGroup toolWindowGroup(String displayId, String toolWindowId, boolean logByDefault) {
    return new NotificationGroup(displayId, NotificationDisplayType.TOOL_WINDOW, logByDefault);
  }

  /** A group whose notifications show as balloons. */
  public static NotificationGroup balloonGroup(String displayId) {
    return new NotificationGroup(displayId, NotificationDisplayType.BALLOON, true);
  }

  /** The id of a group registered under the given title (the id itself here). */
  public static String createIdWithTitle(String displayId, String title) {
    return displayId;
  }
}
