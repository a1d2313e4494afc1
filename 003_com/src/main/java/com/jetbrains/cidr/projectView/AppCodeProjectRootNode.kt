/*
 * Base for the project view roots: it leaves the presentation empty, claims every file and lets
 * subclasses append a node for remote Swift package dependencies.
 */
package com.jetbrains.cidr.projectView

import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ProjectViewProjectNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.swiftpm.ui.projectView.SwiftPackageDependenciesRootNode
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

abstract class AppCodeProjectRootNode(project: Project, viewSettings: ViewSettings?) : ProjectViewProjectNode(project, viewSettings) {
  /**
   * Left empty, so the root node gets no text or icon of its own.
   */
  override fun update(presentation: PresentationData) {}

  /**
   * Returns true for every file, so each file counts as under this root.
   */
  override fun contains(file: VirtualFile): Boolean = true


  /**
   * Appends to the caller's list, so the node order depends on when a subclass calls this.
   */
  protected fun addSwiftPackageRemoteDependencyNodes(settings: ViewSettings, result: MutableList<AbstractTreeNode<*>>) {
    val packageDependencies = SwiftPackageManagerWorkspace.getInstance(myProject).packageDependenciesData
    // When there is no dependency data, no dependencies node is added at all.
    if (!packageDependencies.isEmpty()) {
      result.add(SwiftPackageDependenciesRootNode(myProject, packageDependencies, settings))
    }
  }
}
