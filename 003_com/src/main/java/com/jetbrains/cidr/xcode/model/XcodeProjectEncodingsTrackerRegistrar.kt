/*
 * Registers an XcodeProjectEncodingsTracker on the VFS_CHANGES topic of the given connection. The
 * open-projects supplier is passed along, so the tracker reads the current list on each event
 * batch.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.cidr.util.AllXcodeProjectsListener

class XcodeProjectEncodingsTrackerRegistrar : AllXcodeProjectsListener {
  override fun listen(messageBusConnection: MessageBusConnection, openProjects: () -> Collection<Project>) {
    messageBusConnection.subscribe(VirtualFileManager.VFS_CHANGES, XcodeProjectEncodingsTracker(openProjects))
  }
}
