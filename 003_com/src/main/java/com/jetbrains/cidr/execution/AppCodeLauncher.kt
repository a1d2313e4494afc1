package com.jetbrains.cidr.execution

import com.intellij.openapi.util.Key

/**
 * Launches Xcode run configurations on a simulator, a device or the Mac.
 */
open class AppCodeLauncher {
  companion object {
    /** Set on an execution environment whose simulator session may run beside the other sessions of that simulator. */
    @JvmField
    val ALLOW_CONCURRENT_SIMULATOR_SESSIONS: Key<Boolean> = Key.create("AppCodeLauncher.ALLOW_CONCURRENT_SIMULATOR_SESSIONS")
  }
}
