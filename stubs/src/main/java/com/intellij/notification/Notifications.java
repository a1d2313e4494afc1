// Stand-in for the IDE platform: where notifications are sent (printed to standard output by Notification.notify).
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public interface Notifications {
  void notify(Notification notification);

  final class Bus {
    private Bus() {
    }

    public static void notify(Notification notification) {
      notification.notify(null);
    }

    public static void notify(Notification notification, Project project) {
      notification.notify(project);
    }
  }
}
