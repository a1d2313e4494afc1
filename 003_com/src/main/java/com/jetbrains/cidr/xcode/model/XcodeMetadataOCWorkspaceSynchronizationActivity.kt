/*
 * As a RunAfterXcodeMetaDataIsLoaded activity, asks the project's XcodeMetaData to update its OC
 * workspace in dumb mode.
 */
package com.jetbrains.cidr.xcode.model

import com.intellij.openapi.project.Project

class XcodeMetadataOCWorkspaceSynchronizationActivity : RunAfterXcodeMetaDataIsLoaded {
  override fun runActivity(project: Project) {
    XcodeMetaData.getInstance(project).updateOCWorkspaceInDumbMode()
  }
}
