/*
 * Menu action, with the refresh icon and the "resolve" bundle text, that reloads the Swift package
 * project using the workspace's default refresh. Nothing runs unless
 * ExternalSystemUtil.confirmLoadingUntrustedProject returns true for the package manager system
 * id.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerConstants
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

class SwiftPackageManagerResolveAction : SwiftPackageManagerAction(SwiftPackageManagerBundle.messagePointer("resolve"), AllIcons.Actions.Refresh), DumbAware {
  override fun actionPerformed(project: Project, e: AnActionEvent) {
    if (ExternalSystemUtil.confirmLoadingUntrustedProject(project, SwiftPackageManagerConstants.SYSTEM_ID)) {
      val projectWorkspace = SwiftPackageManagerWorkspace.getInstance(project)
      // No resolver policy is passed here, unlike the update action, which passes
      // DependenciesPolicy.UPDATE.
      projectWorkspace.refreshProject()
    }
  }
}
