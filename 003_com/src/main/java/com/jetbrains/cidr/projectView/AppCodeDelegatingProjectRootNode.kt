/*
 * Supplies the project view root, picking at each children request which real root to show.
 * Extension providers are asked first, in order, and the first non-null node they return wins.
 * Otherwise the node is the Xcode root for Xcode projects, or the Swift package root.
 */
package com.jetbrains.cidr.projectView

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.AbstractProjectNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.xcode.model.XcodeMetaData

class AppCodeDelegatingProjectRootNode(project: Project,
                                       viewSettings: ViewSettings?) : AppCodeProjectRootNode(project, viewSettings) {
  /**
   * Both fallback nodes are built once and reused, so switching between them keeps no per-call
   * cost.
   */
  private val xcodeNode = XcodeRootNode(project, viewSettings)
  private val swiftPackageNode = SwiftPackageRootNode(project, viewSettings)

  override fun getChildren(): Collection<AbstractTreeNode<*>> = currentRootNode.children

  private val currentRootNode: AbstractProjectNode
    get() {
      // The sequence is lazy, so providers after the first non-null one are never asked.
      AppCodeProjectRootNodeDelegateProvider.EP_NAME.extensionList
        .asSequence()
        .mapNotNull {
          it.getRootNode(project, settings)
        }
        .firstOrNull()
        ?.let { return it }
      return when {
        XcodeMetaData.isXcodeProject(project) -> xcodeNode
        else -> swiftPackageNode
      }
    }
}
