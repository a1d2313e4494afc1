/*
 * Filters virtual-file change events to a fixed set of file types and reports each change against
 * the outermost enclosing file of those types.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.google.common.collect.ImmutableSet
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.jetbrains.cidr.VirtualFileChangeListener

abstract class VirtualFilesOfTypeModifiedListener(val fileTypes: ImmutableSet<FileType>,
                                                  coalesceChangesWithSameName: Boolean) :
  VirtualFileChangeListener(coalesceChangesWithSameName) {

  override fun triggerFileChanged(file: VirtualFile, event: VFileEvent) = if (fileTypes.contains(file.fileType)) {
    super.triggerFileChanged(getTopLevelFile(file), event)
  } else {
    Unit
  }

  private fun getTopLevelFile(file: VirtualFile): VirtualFile {
    var currentFile = file
    var parent: VirtualFile?
    while (currentFile.parent.also { parent = it } != null && fileTypes.contains(parent!!.fileType)) {
      currentFile = parent!!
    }
    return currentFile
  }
}
