/*
 * Collects bridge virtual files so they can be invalidated together when the project's workspace
 * changes. Files are queued by add. On each workspace event the listener takes the whole queue,
 * invalidates each file, and asks the symbol tables cache to invalidate them as dirty include
 * files. Every access to the list is guarded by one monitor object.
 */
package com.jetbrains.swift.symbols

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.ObjectUtils
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener

/** Used to reset dirty swiftBridgeVirtualFile cache. Need to invalidate additional swiftBridgeVirtualFiles when workspace changed **/
@Service
class SwiftBridgeVirtualFileService(project: Project) {

  private var files: ArrayList<SwiftBridgeVirtualFile> = ArrayList()
  private val monitor = ObjectUtils.sentinel("SwiftBridgingVirtualFileService")

  init {
    project.messageBus.connect().subscribe(OCWorkspaceListener.TOPIC, object : OCWorkspaceListener {
      override fun workspaceChanged(event: OCWorkspaceListener.OCWorkspaceEvent) {
        // The list is swapped out under the lock, so files added while invalidation runs are kept
        // for the next event instead of being lost.
        val files = getAllAndRemove()
        if (files.isEmpty()) return
        files.forEach(SwiftBridgeVirtualFile::invalidate)
        FileSymbolTablesCache.getInstance(project).invalidateDirtyIncludeFiles(files)
      }
    })
  }

  fun add(file: SwiftBridgeVirtualFile) {
    synchronized(monitor) { files.add(file) }
  }

  fun getAllAndRemove(): List<SwiftBridgeVirtualFile> = synchronized(monitor) {
    when {
      files.isNotEmpty() -> {
        // Hands the old list to the caller and puts a fresh one in its place, so the returned list
        // is no longer shared with add.
        val result = files
        files = ArrayList()
        result
      }
      else -> emptyList()
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwiftBridgeVirtualFileService = project.service()
  }
}
