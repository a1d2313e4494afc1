/*
 * Adds a clean action for Swift packages that hands the work to the IDE's project task manager as
 * a clean task.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTaskManager
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.tasks.SwiftPackageManagerCleanTask

/**
 * DumbAware lets the action run while the IDE is still indexing.
 */
class SwiftPackageManagerCleanAction : SwiftPackageManagerAction(SwiftPackageManagerBundle.messagePointer("clean")), DumbAware {

  /**
   * The action is available only when the workspace reports a standalone Swift package project.
   */
  override fun isAvailable(project: Project): Boolean =
    SwiftPackageManagerWorkspace.getInstance(project).isStandaloneSwiftPackageProject()

  override fun actionPerformed(project: Project, e: AnActionEvent) {
    // The clean runs as a project task rather than being done here directly.
    ProjectTaskManager.getInstance(project).run(SwiftPackageManagerCleanTask(project))
  }
}
