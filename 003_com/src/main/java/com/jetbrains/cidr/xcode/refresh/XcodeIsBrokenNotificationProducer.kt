/*
 * Shows a notification when Xcode changes, offering a restart of the IDE. The listener callback
 * only defers the work with invokeLater; the deferred call builds the texts from the new
 * installation's display version, Xcode's base path and the product name, and posts an information
 * notification. Its action asks for confirmation and, on yes, expires the notification and calls
 * restart from the helpers, which restarts or shuts down depending on whether the application can
 * restart.
 */
package com.jetbrains.cidr.xcode.refresh

import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.ui.Messages
import com.intellij.ide.IdeBundle
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.xcode.XcodeInstallation

class XcodeIsBrokenNotificationProducer : XcodeIsBrokenListener {

  /**
   * The work is deferred with invokeLater so the notification and its dialog are built on the UI
   * thread.
   */
  override fun xcodeIsBroken(newVersion: XcodeInstallation) = invokeLater {
    notifyAboutXcodeChange(newVersion)
  }

  private fun notifyAboutXcodeChange(xcodeInstallation: XcodeInstallation) {
    val title = AppCodeBundle.message("xcode.change.notification.title")
    val content = AppCodeBundle.message(
      "xcode.change.notification.content",
      xcodeInstallation.displayVersion,
      Xcode.getInstance().basePath,
      fullProductName
    )
    // isRestartCapable is passed as a message argument so the text can differ between restart and
    // shutdown.
    val restartActionText = AppCodeBundle.message("ide.restart.required.after.xcode.change.notification", isRestartCapable)
    // The notification reuses the existing "Plugin Update Results" group rather than a group of
    // its own.
    val notification = NotificationGroupManager.getInstance().getNotificationGroup("Plugin Update Results")
      .createNotification(title, content, NotificationType.INFORMATION)
      .setDisplayId("xcode.changed.suggest.restart")
      .addAction(object : NotificationAction(restartActionText) {
        override fun actionPerformed(e: AnActionEvent, notification: Notification) {
          val message = AppCodeBundle.message("ide.restart.dialog.message", isRestartCapable, fullProductName)
          val result = Messages.showYesNoDialog(
            message, title, restartDialogActionText, IdeBundle.message("ide.notnow.action"), Messages.getQuestionIcon()
          )

          // On "Not now" the notification stays open, so the user can pick the action again later.
          if (result == Messages.YES) {
            notification.expire()
            restart()
          }
        }
      })
    Notifications.Bus.notify(notification)
  }
}
