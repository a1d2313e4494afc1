// Stand-in for the remote-development host: when a controller client was last active in a project and whether
// progress runs (the host has no controller client and runs progress inline).
package com.jetbrains.rdserver.unattendedHost.status

import com.intellij.openapi.project.Project

class UnattendedHostActivityTracker private constructor() {
  fun getSecondsSinceLastControllerActivity(): Long? = null
  fun getAnyProgressRunning(): Boolean = false

  companion object {
    private val instance = UnattendedHostActivityTracker()
    @JvmStatic fun getInstance(project: Project): UnattendedHostActivityTracker = instance
  }
}
