/*
 * Asks the first Xcode workspace found for the action event to schedule an OC workspace update,
 * and does nothing when the event has no such workspace.
 */
package com.jetbrains.cidr.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.project.CidrProjectAction
import com.jetbrains.cidr.xcode.model.XcodeMetaData

class XcodeSynchronizeOCWorkspaceAction : CidrProjectAction(AppCodeBundle.messagePointer("xcode.action.synchronizeOCWorkspace")) {
  override fun actionPerformed(e: AnActionEvent) {
    val workspace = getActionWorkspace(e)
                    ?: return

    workspace.scheduleOCWorkspaceUpdate()
  }

  private fun getActionWorkspace(e: AnActionEvent): XcodeMetaData? {
    // Workspaces of other kinds are skipped, and the order returned by getActionWorkspaces decides
    // which Xcode workspace is used.
    return getActionWorkspaces(e).firstNotNullOfOrNull { it as? XcodeMetaData }
  }
}
