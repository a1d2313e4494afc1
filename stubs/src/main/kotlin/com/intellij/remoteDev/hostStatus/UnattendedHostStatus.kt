// Stand-in for the IDE platform: the status a remote-development host reports about itself, as JSON.
package com.intellij.remoteDev.hostStatus

data class UnattendedHostStatus(
  val appPid: Long,
  val appVersion: String,
  val runtimeVersion: String,
  val unattendedMode: Boolean,
  val isUiUnresponsive: Boolean,
  val isMainThreadRunnable: Boolean,
  val basePath: String? = null,
  val linkToIDE: String? = null,
  val backendModelToken: String? = null,
  val backendModelUrl: String? = null,
  val perProjectStatuses: List<UnattendedHostPerProjectStatus> = emptyList(),
) {
  fun toJson(): String = com.google.gson.GsonBuilder().serializeNulls().create().toJson(this)
}
