/*
 * Refreshes the workspace content roots when run, unless the project is already disposed.
 */
package com.jetbrains.swift.swiftpm

class AfterFinishedUpdate(private val workspace: SwiftPackageManagerWorkspace) : () -> Unit {
  override fun invoke() {
    if (workspace.project.isDisposed) return
    workspace.updateContentRoots()
  }
}
