/*
 * Narrows the content-root change action to Xcode workspaces by taking the first XcodeMetaData
 * among the event's workspaces, and enables the action when one exists.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.cidr.project.CidrChangeProjectContentRootAction

class XcodeChangeProjectContentRootAction : CidrChangeProjectContentRootAction() {
  override fun update(e: AnActionEvent) {
    val workspace = getApplicableWorkspace(e)

    e.presentation.isEnabled = workspace != null
    // Visible only when that workspace also has an effective content root.
    e.presentation.isVisible = workspace?.effectiveContentRoot != null
  }

  override fun getApplicableWorkspace(e: AnActionEvent): XcodeMetaData? {
    return getActionWorkspaces(e).asSequence().filterIsInstance<XcodeMetaData>().firstOrNull()
  }
}
