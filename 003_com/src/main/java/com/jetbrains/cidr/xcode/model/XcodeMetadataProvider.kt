/*
 * Exposes the project's XcodeMetaData as its CIDR workspace, but returns null until the metadata
 * reports itself initialized, so callers see no workspace before then.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceProvider

class XcodeMetadataProvider : CidrWorkspaceProvider {
  override fun getWorkspace(project: Project): CidrWorkspace? {
    with(XcodeMetaData.getInstance(project)) {
      return if (isInitialized)
        this
      else
        null
    }
  }
}
