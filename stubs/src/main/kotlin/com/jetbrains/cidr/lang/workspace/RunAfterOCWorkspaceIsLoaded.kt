// Stand-in for the C-family engine: an activity run once the project's workspace is loaded (extension point cidr.lang.runAfterOCWorkspaceIsLoaded).
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface RunAfterOCWorkspaceIsLoaded {
  fun runActivity(project: Project)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<RunAfterOCWorkspaceIsLoaded> = ExtensionPointName.create("cidr.lang.runAfterOCWorkspaceIsLoaded")

    /** Runs every registered activity for the project, in registration order. */
    @JvmStatic
    fun runAll(project: Project) {
      for (activity in EP_NAME.extensionList) activity.runActivity(project)
    }
  }
}
