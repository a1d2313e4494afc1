/*
 * Adds an IDE action, usable during indexing, with no logic of its own. It reuses the availability
 * check of SwiftPackageManagerBuildDocumentationAction and calls that class's build with the
 * second argument set to true.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle

class SwiftPackageManagerPreviewDocumentationAction : SwiftPackageManagerAction(SwiftPackageManagerBundle.messagePointer("preview.documentation")),
                                                      DumbAware {
  override fun isAvailable(project: Project): Boolean = SwiftPackageManagerBuildDocumentationAction.isAvailable(project)

  override fun actionPerformed(project: Project, e: AnActionEvent) = SwiftPackageManagerBuildDocumentationAction.build(project, true)
}
