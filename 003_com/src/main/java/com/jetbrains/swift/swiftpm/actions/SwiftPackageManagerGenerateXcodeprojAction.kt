/*
 * Adds an IDE action, usable during indexing and available only for standalone Swift package
 * projects, that hands Xcode project generation to
 * StandaloneSwiftPackageProjectTasks.generateXcodeproj. Its availability check does not combine
 * with the base class check, unlike the Linux main action.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

class SwiftPackageManagerGenerateXcodeprojAction : SwiftPackageManagerAction(SwiftPackageManagerBundle.messagePointer("generate.xcodeproj")), DumbAware {
  override fun isAvailable(project: Project): Boolean = SwiftPackageManagerWorkspace.getInstance(project).isStandaloneSwiftPackageProject()

  override fun actionPerformed(project: Project, e: AnActionEvent) = StandaloneSwiftPackageProjectTasks.generateXcodeproj(project)
}
