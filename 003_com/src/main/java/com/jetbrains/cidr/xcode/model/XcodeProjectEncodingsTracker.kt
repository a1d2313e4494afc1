/*
 * Collects encoding-property changes from bulk VFS events and groups their paths by open project.
 * Each project's path set is then passed to the manipulators of all Xcode projects held in that
 * project's metadata.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.util.containers.MultiMap

internal class XcodeProjectEncodingsTracker(val openProjects: () -> Collection<Project>) : BulkFileListener {
  override fun after(events: List<VFileEvent>) {
    val projects = openProjects()
    if (projects.isEmpty()) return
    val changedEncodings = MultiMap.createSet<Project, String>()

    for (event in events) {
      if (event !is VFilePropertyChangeEvent || VirtualFile.PROP_ENCODING != event.propertyName) continue
      // A null result means no model claims this change, so every open project receives the path.
      val updatedByProject = PBXReference.clearUpdatingEncodingFromModel(event.file)

      // Skip the project whose model itself initiated the encoding change
      for (project in projects) {
        // The set-valued MultiMap drops duplicate paths, so two events for one file give that
        // project a single entry.
        if (updatedByProject == null || updatedByProject.isDifferentProject(project)) {
          changedEncodings.putValue(project, event.path)
        }
      }
    }
    updateEncodings(changedEncodings)
  }

  private fun updateEncodings(changedEncodings: MultiMap<Project, String>) {
    changedEncodings.entrySet().forEach { (project, paths) ->
      XcodeMetaData.getInstance(project)
        .getAllProjects()
        .forEach {
          it.manipulator.updateEncodings(paths)
        }
    }
  }
}
