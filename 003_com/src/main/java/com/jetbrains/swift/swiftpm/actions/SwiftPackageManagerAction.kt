/*
 * Base for actions that apply only to projects with a package manager project. update runs on a
 * background thread and shows and enables the action only when a project exists and isAvailable is
 * true. The event-level actionPerformed passes the event's project on to the abstract
 * project-level variant that subclasses implement.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import java.util.function.Supplier
import javax.swing.Icon

abstract class SwiftPackageManagerAction(dynamicName: Supplier<String>, icon: Icon? = null) :
  AnAction(dynamicName, Presentation.NULL_STRING, icon) {

  override fun update(e: AnActionEvent) {
    val project = e.project
    e.presentation.setEnabledAndVisible(project != null && isAvailable(project))
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  /**
   * Subclasses can override this to narrow or widen the condition that update uses.
   */
  open fun isAvailable(project: Project): Boolean {
    return SwiftPackageManagerWorkspace.getInstance(project).hasSwiftPackageProject()
  }

  abstract fun actionPerformed(project: Project, e: AnActionEvent)

  override fun actionPerformed(e: AnActionEvent) {
    // The !! assumes a project is present; update hides the action when there is none.
    val project = e.project!!
    actionPerformed(project, e)
  }
}
