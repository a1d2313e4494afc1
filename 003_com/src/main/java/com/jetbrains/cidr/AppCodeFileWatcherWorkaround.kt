/*
 * Connects the activation-driven Xcode file watcher to a message bus: each listen call subscribes
 * a new AppCodeFileWatcher, built from the given open-projects supplier, to application activation
 * events.
 */
package com.jetbrains.cidr

import com.intellij.openapi.application.ApplicationActivationListener
import com.intellij.openapi.project.Project
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.cidr.util.AllXcodeProjectsListener

class AppCodeFileWatcherWorkaround : AllXcodeProjectsListener {
  override fun listen(messageBusConnection: MessageBusConnection, openProjects: () -> Collection<Project>) {
    messageBusConnection.subscribe(ApplicationActivationListener.TOPIC, AppCodeFileWatcher(openProjects))
  }
}
