/*
 * Menu action, with the "update" bundle text, that reloads the Swift package project with a
 * resolver policy of DependenciesPolicy.UPDATE, where the resolve action uses the default refresh.
 * As there, nothing runs unless confirmLoadingUntrustedProject returns true for the package
 * manager system id.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerConstants
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectResolverPolicy

class SwiftPackageManagerUpdateAction : SwiftPackageManagerAction(SwiftPackageManagerBundle.messagePointer("update")), DumbAware {
  override fun actionPerformed(project: Project, e: AnActionEvent) {
    if (ExternalSystemUtil.confirmLoadingUntrustedProject(project, SwiftPackageManagerConstants.SYSTEM_ID)) {
      val policy = SwiftPackageManagerProjectResolverPolicy(SwiftPackageManagerProjectResolverPolicy.DependenciesPolicy.UPDATE)
      val projectWorkspace = SwiftPackageManagerWorkspace.getInstance(project)
      projectWorkspace.refreshProject(policy)
    }
  }
}
