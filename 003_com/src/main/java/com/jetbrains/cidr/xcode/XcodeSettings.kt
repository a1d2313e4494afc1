package com.jetbrains.cidr.xcode

import com.intellij.notification.NotificationGroup

/**
 * Settings of the Xcode in use.
 */
object XcodeSettings {
  /** The group of the notifications about the Xcode installation. */
  @JvmField
  val NOTIFICATION_GROUP: NotificationGroup = NotificationGroup("Xcode")
}
