/*
 * Defines an IDE action that runs the Swift package task for generating a Linux test main. It is
 * shown only on macOS for standalone packages and enabled only when the main manifest has a test
 * target. actionPerformed delegates to the overridable doAction, which submits the task through
 * ProjectTaskManager and returns its promise.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.task.ProjectTaskManager
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.tasks.SwiftPackageManagerGenerateLinuxMainTask
import org.jetbrains.concurrency.Promise

open class SwiftPackageManagerGenerateLinuxMainAction : SwiftPackageManagerAction(SwiftPackageManagerBundle.messagePointer("generate.linux.main")), DumbAware {
  override fun isAvailable(project: Project): Boolean = super.isAvailable(project) && SystemInfo.isMac &&
                                                        SwiftPackageManagerWorkspace.getInstance(project).isStandaloneSwiftPackageProject()

  override fun update(e: AnActionEvent) {
    super.update(e)
    if (e.presentation.isVisible) {
      val project = e.project!!
      // Enablement is set only when the base update left the action visible. A missing state,
      // manifest or target list falls back to false, so the action stays disabled until the
      // workspace state is loaded.
      e.presentation.isEnabled = SwiftPackageManagerWorkspace.getInstance(project).state
        ?.mainManifest
        ?.targets
        ?.any { it.isTest } ?: false
    }
  }

  override fun actionPerformed(project: Project, e: AnActionEvent) {
    doAction(project)
  }

  protected open fun doAction(project: Project): Promise<ProjectTaskManager.Result>? = ProjectTaskManager.getInstance(project)
    .run(SwiftPackageManagerGenerateLinuxMainTask(project))
}
