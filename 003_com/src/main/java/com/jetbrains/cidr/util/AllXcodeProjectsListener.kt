/*
 * Extension contract for listeners that receive one shared message bus connection and a supplier
 * of the currently subscribed projects.
 */
package com.jetbrains.cidr.util

import com.intellij.openapi.project.Project
import com.intellij.util.messages.MessageBusConnection

interface AllXcodeProjectsListener {
  fun listen(messageBusConnection: MessageBusConnection, openProjects: () -> Collection<Project>)
}
