/*
 * Handles clicks on the selector's notification links. It parses the link target as an index into
 * the message list and runs that message's action, if it has one.
 */
package com.jetbrains.cidr.xcode

import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener

import javax.swing.event.HyperlinkEvent

internal class LinkClicker(private val messages: List<Message>) : NotificationListener {
  override fun hyperlinkUpdate(notification: Notification, event: HyperlinkEvent) {
    when (val id = event.description.toIntOrNull()) {
      null -> XCLog.LOG.error("invalid event description: " + event.description)
      else -> messages[id].action?.run()
    }
  }
}
