// Stand-in for the remote-development host: the users connected to a project (the host has no remote clients).
package com.jetbrains.rdserver.followMe

import com.intellij.openapi.project.Project

class FollowMeManager private constructor() {
  /** A connected client. */
  class RdUserModel(val name: String)

  fun getUsers(): Map<String, RdUserModel> = emptyMap()

  companion object {
    private val instance = FollowMeManager()
    @JvmStatic fun getInstance(project: Project): FollowMeManager = instance
  }
}
