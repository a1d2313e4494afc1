package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.build.XcodeBuildAction
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.util.concurrent.CompletableFuture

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

  /**
   * Lets a build of the configuration go first; done once the prebuild has stepped aside (at once here: the
   * prebuild runs no build of its own).
   */
  fun yieldToBuildAsync(configuration: OCResolveConfiguration?, action: XcodeBuildAction, buildResult: CompletableFuture<Boolean>): CompletableFuture<Boolean> =
    CompletableFuture.completedFuture(true)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PrebuildManager = project.getService(PrebuildManager::class.java)
  }
}
