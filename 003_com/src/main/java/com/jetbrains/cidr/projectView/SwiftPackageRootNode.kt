/*
 * Builds the project view root for Swift packages. Each package root directory becomes a node, and
 * a remote-dependencies node follows. If neither produces anything, the default project children
 * are used.
 */
package com.jetbrains.cidr.projectView

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.jetbrains.cidr.swiftpm.ui.projectView.SwiftPackageNode
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

class SwiftPackageRootNode(project: Project, viewSettings: ViewSettings?) : AppCodeProjectRootNode(project, viewSettings) {
  override fun getChildren(): Collection<AbstractTreeNode<*>> {
    val result = ArrayList<AbstractTreeNode<*>>()
    val workspace = SwiftPackageManagerWorkspace.getInstance(myProject)
    for (file in workspace.swiftPackageRoots) {
      // The false argument skips refreshing the VFS, so a directory the VFS does not know yet
      // gives null.
      val virtualFile = VfsUtil.findFileByIoFile(file, false)
      val nestedPackageNode = SwiftPackageNode.create(myProject, virtualFile, settings, null, true)
      if (nestedPackageNode != null) {
        result.add(nestedPackageNode)
      }
    }
    addSwiftPackageRemoteDependencyNodes(settings, result)
    // With no packages and no dependencies, this falls back to the plain project layout instead of
    // showing an empty tree.
    if (result.isEmpty()) {
      return super.getChildren()
    }
    return result
  }
}
