/*
 * Subscribes a BuildServiceProjectFileListener to virtual file system change events on the given
 * message bus connection, passing on the open projects supplier it checks on each batch.
 */
package com.jetbrains.cidr.xcode

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.cidr.util.AllXcodeProjectsListener

class BuildServiceProjectFileListenerRegistrar : AllXcodeProjectsListener {
  override fun listen(
    messageBusConnection: MessageBusConnection,
    openProjects: () -> Collection<Project>
  ) {
    messageBusConnection.subscribe(VirtualFileManager.VFS_CHANGES, BuildServiceProjectFileListener(openProjects))
  }
}
