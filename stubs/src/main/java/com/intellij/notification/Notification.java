// Stand-in for the IDE platform: a balloon notification; shown here as a line on standard output.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public class Notification {
  /** The notification an action on it is performed with. */
  public static final com.intellij.openapi.actionSystem.DataKey<Notification> KEY = com.intellij.openapi.actionSystem.DataKey.create("Notification");

  private final String myGroupId;
  private String myDisplayId;
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;
  private NotificationListener myListener;
  private boolean myExpired;
  private final java.util.List<Runnable> myWhenExpired = new java.util.ArrayList<>();

  public Notification(String groupId, String title, String content, NotificationType type) {
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
  }

  public String getGroupId() { return myGroupId; }
  public String getTitle() { return myTitle; }
  public String getContent() { return myContent; }
  public NotificationType getType() { return myType; }
  public NotificationListener getListener() { return myListener; }

  private final java.util.List<com.intellij.openapi.actionSystem.AnAction> myActions = new java.util.ArrayList<>();

  public Notification addAction(com.intellij.openapi.actionSystem.AnAction action) {
    myActions.add(action);
    return this;
  }

  public java.util.List<com.intellij.openapi.actionSystem.AnAction> getActions() {
    return myActions;
  }

  /** The id that tells this notification apart from others of its group. */
  public Notification setDisplayId(String displayId) {
    myDisplayId = displayId;
    return this;
  }

  public String getDisplayId() {
    return myDisplayId;
  }

  public Notification setListener(NotificationListener listener) {
    myListener = listener;
    return this;
  }

  public void notify(Project project) {
    System.out.println("[" + myType + "] " + (myTitle == null || myTitle.isEmpty() ? "" : myTitle + ": ") + myContent);
  }

  public boolean isExpired() {
    return myExpired;
  }

  /** Expires the notification once; the registered actions run then. */
  public void expire() {
    if (myExpired) return;
    myExpired = true;
    for (Runnable each : myWhenExpired) each.run();
  }

  public Notification whenExpired(Runnable action) {
    myWhenExpired.add(action);
    return this;
  }
}
