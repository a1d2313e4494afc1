/*
 * Turns the build destinations of an AppCode or Swift package manager run configuration into
 * execution targets, with one AppCodeExecutionTarget per destination. Destinations are read inside
 * a read action, and any other configuration type gets no targets.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.ExecutionTargetProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.util.SmartList
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase

/**
 * Adds one ExecutionTarget per build destination of the run configuration to make it possible to
 * select one of them as execution target.
 */
class AppCodeExecutionTargetProvider : ExecutionTargetProvider() {
  override fun getTargets(
    project: Project,
    configuration: RunConfiguration,
  ): List<ExecutionTarget> {
    // The early return for unsupported configurations skips the size check below.
    val destinations =
      if (configuration is AppCodeRunConfiguration) runReadAction { configuration.destinations }
      else if (configuration is SwiftPackageManagerRunConfigurationBase) runReadAction { configuration.destinations }
      else return emptyList()

    return when (destinations.size) {
      0 -> emptyList()
      // A single destination goes into a SmartList, which holds one element without a backing
      // array. Larger lists are presized to the destination count.
      1 -> {
        SmartList(AppCodeExecutionTarget(destinations.first()))
      }
      else -> {
        destinations.mapTo(ArrayList(destinations.size)) { AppCodeExecutionTarget(it) }
      }
    }
  }
}
