// Stand-in for the remote-development host: whether the UI thread answers (the host's one thread always does).
package com.jetbrains.rdserver.unattendedHost

class UnattendedHostUiDiagnosticsService private constructor() {
  /** (runnable, blocked) of the main thread. */
  fun checkMainThreadStatus(): Pair<Boolean, Boolean> = true to false
  fun isBackendUnresponsive(): Boolean = false

  companion object {
    private val instance = UnattendedHostUiDiagnosticsService()
    @JvmStatic fun getInstance(): UnattendedHostUiDiagnosticsService = instance
  }
}
