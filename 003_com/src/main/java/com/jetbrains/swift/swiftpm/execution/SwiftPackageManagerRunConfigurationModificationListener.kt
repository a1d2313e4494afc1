package com.jetbrains.swift.swiftpm.execution

import com.intellij.execution.RunManagerListener
import com.intellij.execution.RunnerAndConfigurationSettings

/** Marks a Swift package run configuration as changed by the user, so the workspace keeps it when its target goes. */
class SwiftPackageManagerRunConfigurationModificationListener : RunManagerListener {
  override fun runConfigurationChanged(settings: RunnerAndConfigurationSettings) {
    (settings.configuration as? SwiftPackageManagerRunConfigurationBase)?.isModified = true
  }
}
