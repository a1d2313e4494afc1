/*
 * Action that unlinks the current project from its Xcode model: it is shown only for Xcode
 * projects, and performing it resets that project's Xcode metadata.
 */
package com.jetbrains.cidr.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.xcode.model.XcodeMetaData

class UnlinkXcodeAction : AnAction(AppCodeBundle.messagePointer("project.unlink")) {
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val isKMM = true
    // A missing project counts as not an Xcode project, so the action is both hidden and disabled.
    val isEnabled = e.project?.let { XcodeMetaData.isXcodeProject(it) } ?: false
    e.presentation.setEnabledAndVisible(isEnabled)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    XcodeMetaData.getInstance(project).clearAndReset(false)
  }
}
