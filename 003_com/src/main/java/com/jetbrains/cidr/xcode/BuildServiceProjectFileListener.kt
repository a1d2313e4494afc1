package com.jetbrains.cidr.xcode

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.jetbrains.cidr.xcode.model.XcodeMetaData

/**
 * When project.pbxproj files are changed, reopen the workspace
 * to match file changes
 */
internal class BuildServiceProjectFileListener(val openProjects: () -> Collection<Project> ) : BulkFileListener {
  /**
   * Runs after the events are applied. Returns early so events are not scanned when no projects
   * are open.
   */
  override fun after(events: MutableList<out VFileEvent>) {
    val subscribedProjects = openProjects()
    if (subscribedProjects.isEmpty()) return

    // Events with no file are dropped by mapNotNull. Only files named project.pbxproj count.
    val changedProjects = events.asSequence()
      .filter { it is VFileContentChangeEvent || it is VFileCreateEvent }
      .mapNotNull { it.getFile() }
      .filter { it.name == "project.pbxproj" }
      .toHashSet()

    if (changedProjects.isEmpty()) return

    // Only projects whose XcodeMetaData is already created are checked. Each project reopens once,
    // however many of its pbxproj files changed.
    subscribedProjects.asSequence()
      .filter(XcodeMetaData::isCreated)
      .map(XcodeMetaData::getInstance)
      .filter { (it.getAllProjects()).any { project -> changedProjects.contains(project.pbxProjFile) } }
      .forEach { XcodeBuildService.getInstance(it.project).reopenWorkspaceIfNotDeferred() }
  }
}
