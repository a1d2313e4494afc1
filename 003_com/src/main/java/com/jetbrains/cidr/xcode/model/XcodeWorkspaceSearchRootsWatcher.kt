/*
 * Reacts to directory creations, deletions and moves reported by the virtual file system by
 * checking whether any of them touch a header search path from the Xcode metadata. The listener
 * collects the changed directories from a batch, compares each against every configuration's
 * search paths, and on the first match logs the change, resets the compiler cache and schedules an
 * OC workspace update. Only one reset and one update happen per batch, however many directories
 * match.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.jetbrains.cidr.lang.OCLog

class XcodeWorkspaceSearchRootsWatcher(
  private val xcodeMetaData: XcodeMetaData,
  private val workspaceSynchronizer: XcodeMetaDataOCWorkspaceSynchronizer
) : BulkFileListener {

  /**
   * Runs once per batch after the events are applied, so deleted or moved directories are already
   * reflected in the file system.
   */
  override fun after(events: List<VFileEvent>) {
    // Each entry pairs the event with its directory, so the log can name the event kind later;
    // events without a file or on plain files are dropped.
    val changedDirectories = events.asSequence()
      .filter { it is VFileCreateEvent || it is VFileDeleteEvent || it is VFileMoveEvent }
      .mapNotNull { event -> event.file?.let { event to it } }
      .filter { it.second.isDirectory }
      .toList()
    if (changedDirectories.isEmpty()) return

    // Search paths are fetched once per batch, and only when at least one directory changed.
    val searchPaths = xcodeMetaData.getAllConfigurationHeaderSearchPaths()
    for (directory in changedDirectories) {
      for (searchPath in searchPaths) {
        // The changed directory contains the search path, or lies below a recursive one
        if (VfsUtilCore.isEqualOrAncestor(directory.second.url, searchPath.url) || searchPath.isRecursive
          && VfsUtilCore.isEqualOrAncestor(searchPath.url, directory.second.url)
        ) {
          // For a VFileCreateEvent this keeps the text after "VFile" ("CreateEvent") and then the
          // text before "Event", logging "Create".
          val eventName = directory.first.javaClass.name.substringAfter("VFile").substringBefore("Event")
          OCLog.LOG.info(
            """
            |Detected folder structure change within search root. Triggering resolve configurations update.
            |  Search path: $searchPath
            |  Event: $eventName
            |  Modified directory: ${directory.second.path}
          """.trimMargin()
          )
          // The cache is reset before the update is scheduled, and the early return stops further
          // checks for this batch.
          workspaceSynchronizer.resetCompilerCache()
          xcodeMetaData.scheduleOCWorkspaceUpdate()
          return
        }
      }
    }
  }
}
