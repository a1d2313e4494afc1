// Stand-in for the IDE platform: the status of one open project of a remote-development host.
package com.intellij.remoteDev.hostStatus

data class UnattendedHostPerProjectStatus(
  val projectName: String,
  val projectPath: String,
  val linkToProject: String? = null,
  val linkToIDE: String? = null,
  val perProjectBackendModelToken: String? = null,
  val perProjectBackendModelUrl: String? = null,
  val hasControllerAttached: Boolean = false,
  val secondsSinceLastControllerActivity: Long? = null,
  val hasAnyProgressRunning: Boolean = false,
  val attachedClientNames: List<String> = emptyList(),
)
