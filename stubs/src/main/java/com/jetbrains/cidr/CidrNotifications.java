// Stand-in for the C-family engine: its notification groups.
package com.jetbrains.cidr;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;

public final class CidrNotifications {
  public static final NotificationGroup MESSAGES = new NotificationGroup("CIDR Messages", NotificationDisplayType.BALLOON, true);
  public static final NotificationGroup IMPORTANT_MESSAGES =
    new NotificationGroup("CIDR Important Messages", NotificationDisplayType.STICKY_BALLOON, true);

  private CidrNotifications() {
  }
}
