/*
 * Maps files in an Xcode project to that project's project or workspace file on disk, and reports
 * that the answer is available immediately.
 */
package com.jetbrains.cidr.xcode

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import java.io.File

class XcodeProjectFileProviderImpl : XcodeProjectFileProvider {
  override val isImmediate: Boolean = true

  override fun isCompatible(project: Project): Boolean {
    return XcodeMetaData.isXcodeProject(project)
  }

  override fun findXcodeProjFile(project: Project, file: VirtualFile): File? {
    // The file argument is not used: every file maps to the same project-level file, or to null
    // when the metadata has none.
    val projectOrWorkspaceFile = XcodeMetaData.getInstance(project).projectOrWorkspaceFile ?: return null
    return VfsUtil.virtualToIoFile(projectOrWorkspaceFile)
  }
}
