package com.jetbrains.swift.swiftpm

import com.intellij.openapi.externalSystem.task.ExternalSystemTaskManager
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerExecutionSettings

/**
 * The task manager of the SwiftPM external system: SwiftPM tasks run as project tasks, not through it.
 */
class SwiftPackageManagerTaskManager : ExternalSystemTaskManager<SwiftPackageManagerExecutionSettings>
