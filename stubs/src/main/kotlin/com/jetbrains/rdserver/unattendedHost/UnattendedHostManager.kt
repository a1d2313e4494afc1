// Stand-in for the remote-development host: whether the IDE runs unattended (system property
// idea.unattended.mode) and its direct link for clients (none here).
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.util.Key

class UnattendedHostManager private constructor() {
  fun isUnattendedMode(): Boolean = java.lang.Boolean.getBoolean("idea.unattended.mode")
  fun remoteDevDirectLink(): String? = null

  companion object {
    @JvmField val UNATTENDED_HOST_PROJECT_PATH_KEY: Key<String> = Key.create("UNATTENDED_HOST_PROJECT_PATH")
    private val instance = UnattendedHostManager()
    @JvmStatic fun getInstance(): UnattendedHostManager = instance
  }
}
