package com.jetbrains.cidr

import com.intellij.ide.GeneralSettings
import com.intellij.openapi.application.ApplicationActivationListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.DirectoryFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.wm.IdeFrame
import com.jetbrains.cidr.xcode.model.XcodeMetaData

/**
 * Each time the IDE frame is activated, marks the directory source files of all open Xcode projects dirty,
 * so that files changed outside the IDE get synced.
 */
internal class AppCodeFileWatcher(
  val openProjects: () -> Collection<Project>,
) : ApplicationActivationListener {
  override fun applicationActivated(frame: IdeFrame) {
    // Activation events can still arrive while the application is being disposed, so nothing is
    // refreshed then.
    if (ApplicationManager.getApplication().isDisposed) return

    // The refresh only runs when the sync-on-frame-activation setting is enabled.
    if (!GeneralSettings.getInstance().isSyncOnFrameActivation) return

    val files = openProjects()
      .asSequence()
      .flatMap { XcodeMetaData.getInstance(it).sourceFiles }
      .filter { it.fileType is DirectoryFileType }
    // Both flags are true, so each directory is marked recursively together with its children.
    VfsUtil.markDirty(true, true, *files.toList().toTypedArray())
  }
}
