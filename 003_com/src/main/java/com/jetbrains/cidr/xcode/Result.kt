package com.jetbrains.cidr.xcode

import com.intellij.notification.Notification

/**
 * What [InstallationSelector] chose: the installation to use, the notification explaining the choice (null when
 * there is nothing to say) and its lines.
 */
data class Result(val installation: XcodeInstallation,
                  val notification: Notification?,
                  val messages: List<Message>)
