/*
 * Tells version control to ignore the workspace build root and everything under it. When the
 * workspace has no build root, nothing is ignored.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.changes.IgnoredBeanFactory
import com.intellij.openapi.vcs.changes.IgnoredFileDescriptor
import com.intellij.openapi.vcs.changes.IgnoredFileProvider

class SwiftPackageManagerIgnoredProvider : IgnoredFileProvider {
  private fun getWorkspaceBuildRootIfAvailable(project: Project) =
    SwiftPackageManagerWorkspace.getInstance(project).buildRoot

  /**
   * Because isAncestor is called with strict set to false, the build root itself also counts as
   * ignored.
   */
  override fun isIgnoredFile(project: Project, filePath: FilePath) =
    getWorkspaceBuildRootIfAvailable(project)?.let {
      FileUtil.isAncestor(it, filePath.ioFile, false)
    } ?: false

  override fun getIgnoredFiles(project: Project): Set<IgnoredFileDescriptor> =
    getWorkspaceBuildRootIfAvailable(project)?.let {
      // The path is made system independent before it is used for the under-directory ignore
      // pattern.
      setOf(IgnoredBeanFactory.ignoreUnderDirectory(FileUtil.toSystemIndependentName(it.absolutePath), project))
    } ?: emptySet()

  override fun getIgnoredGroupDescription() = SwiftPackageManagerBundle.message("swift.package.manager.build.directory")
}
