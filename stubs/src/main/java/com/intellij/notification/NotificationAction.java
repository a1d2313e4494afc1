// Stand-in for the IDE platform: an action offered on a notification (performed with the notification it is on).
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

public abstract class NotificationAction extends DumbAwareAction {
  protected NotificationAction(String text) {
    super(text);
  }

  @Override
  public final void actionPerformed(AnActionEvent e) {
    actionPerformed(e, Notification.KEY.getData(e.getDataContext()));
  }

  public abstract void actionPerformed(AnActionEvent e, Notification notification);
}
