/*
 * Runs package manager subcommands such as resolve, update and generate-xcodeproj in each
 * directory that allPackages returns for the project, then refreshes the package roots. Each
 * public task builds one command line per package through the execution helper and runs the
 * packages one after another with the given indicator and listeners. generateXcodeproj starts its
 * own cancellable background task. The other two tasks run on the indicator the caller passes in.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerExecutionHelper
import java.io.File

object StandaloneSwiftPackageProjectTasks {

  fun resolveDependencies(
      project: Project,
      listener: ProcessListener? = null,
      progressIndicator: ProgressIndicator) {
    // A null listener becomes an empty list, so the commands run with no extra listener attached.
    executeForAllPackages(
        project, arrayOf("resolve"), progressIndicator, listener?.let { listOf(it) } ?: listOf())
    // The roots are refreshed once, after every package's command has been run, not after each
    // package.
    refreshPackageRoots(project)
  }

  fun updateDependencies(
      project: Project, indicator: ProgressIndicator, listener: ProcessListener? = null) {
    executeForAllPackages(
        project, arrayOf("update"), indicator, listener?.let { listOf(it) } ?: listOf())
    refreshPackageRoots(project)
  }

  fun generateXcodeproj(project: Project) {
    val task = object : Task.Backgroundable(project,
        SwiftPackageManagerBundle.message("generate.xcodeproj.task"), true) {
      override fun run(indicator: ProgressIndicator) {
        executeForAllPackages(project, arrayOf("generate-xcodeproj"), indicator)
        refreshPackageRoots(project)
      }
    }

    ProgressManager.getInstance().run(task)
  }

  private fun executeForAllPackages(
      project: Project,
      command: Array<String>,
      indicator: ProgressIndicator,
      listeners: List<ProcessListener> = listOf()) {
    // Packages are handled in sequence, in the order allPackages returns them.
    allPackages(project).forEach() { packageDir ->
      executeSwiftPMCommand(command, packageDir, indicator, listeners)
    }
  }

  private fun executeSwiftPMCommand(
      command: Array<String>,
      packageDir: File,
      indicator: ProgressIndicator,
      listeners: List<ProcessListener> = listOf()) {
    val helper = SwiftPackageManagerExecutionHelper.getInstance()
    // The subcommand array is spread as varargs after the package directory, for example
    // createPackageCommand(dir, "resolve").
    val generalCommandLine = helper.createPackageCommand(packageDir, *command)
    executeSwiftPMBasedCommand(generalCommandLine, indicator, listeners)
  }
}
