/*
 * Fetches the project's workspace instance on each run and calls its projectOpened hook.
 */
package com.jetbrains.swift.swiftpm

import com.intellij.openapi.project.Project

class ProjectOpenedTask(private val project: Project) : () -> Unit {
  override fun invoke() {
    val workspace = SwiftPackageManagerWorkspace.getInstance(project)
    workspace.projectOpened()
  }
}
