/*
 * Extension point for plugins that want to replace the project view root with their own node.
 */
package com.jetbrains.cidr.projectView

import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.AbstractProjectNode
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface AppCodeProjectRootNodeDelegateProvider {
  /**
   * Returning null means this provider does not take part, and the next one is asked.
   */
  fun getRootNode(project: Project, viewSettings: ViewSettings?): AbstractProjectNode?

  companion object {
    val EP_NAME = ExtensionPointName.create<AppCodeProjectRootNodeDelegateProvider>("appcode.projectRootNodeDelegateProvider")
  }
}
