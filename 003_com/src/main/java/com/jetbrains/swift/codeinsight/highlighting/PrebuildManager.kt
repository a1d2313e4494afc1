package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.project.Project

/**
 * The project's prebuild of the Swift highlighting: the id of its highlighting pass, which its
 * registrar sets; -1 while no prebuild pass is registered.
 */
class PrebuildManager {
  private var passId = -1

  fun getPassId(): Int = passId

  fun setPassId(id: Int) {
    passId = id
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PrebuildManager = project.getService(PrebuildManager::class.java)
  }
}
