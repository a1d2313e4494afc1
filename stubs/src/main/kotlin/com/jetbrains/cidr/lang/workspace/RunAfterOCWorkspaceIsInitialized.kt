// Stand-in for the C-family engine: an activity run once the project's workspace is initialized (extension point cidr.lang.runAfterOCWorkspaceIsInitialized).
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface RunAfterOCWorkspaceIsInitialized {
  fun runActivity(project: Project)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<RunAfterOCWorkspaceIsInitialized> =
      ExtensionPointName.create("cidr.lang.runAfterOCWorkspaceIsInitialized")

    /** Runs every registered activity for the project, in registration order. */
    @JvmStatic
    fun runAll(project: Project) {
      for (activity in EP_NAME.extensionList) activity.runActivity(project)
    }
  }
}
