/*
 * Holds one line of the Xcode selection notification: its type, its text and an optional action
 * that makes the line a clickable link. Companion factories build plain, bundle-based, separator,
 * switch and manual-selection messages.
 */
package com.jetbrains.cidr.xcode

import com.intellij.notification.NotificationType
import com.intellij.notification.NotificationType.INFORMATION
import com.jetbrains.cidr.CocoaCommonBundle

import java.io.File

data class Message(val type: NotificationType,
                   val message: String,
                   val action: Action?) {
    init {
        // An empty text marks a separator, so a message with an action must have text to render as
        // a link.
        if (action != null) {
            XCLog.LOG.assertTrue(message.isNotEmpty())
        }
    }

    override fun toString(): String =
        if (message.isEmpty()) "-----"
        else if (action != null) "$type:$message -> $action"
        else "$type:$message"

    companion object {
        fun newBundleMessage(type: NotificationType, message: String, vararg params: Any): Message {
            // Resolves the bundle key with its params up front, so the message stores the final
            // text.
            return newMessage(type, CocoaCommonBundle.message(message, *params))
        }

        fun newMessage(type: NotificationType, message: String): Message {
            return Message(type, message, null)
        }

        fun newSeparator(): Message {
            return Message(INFORMATION, "", null)
        }

        fun newSwitchMessage(message: String, switchTo: File): Message {
            return Message(INFORMATION, message, SwitchXcodeAction(switchTo))
        }

        fun newSelectXcodeManuallyMessage(message: String): Message {
            return Message(INFORMATION, message, OpenXcodeSettingsAction)
        }
    }
}
