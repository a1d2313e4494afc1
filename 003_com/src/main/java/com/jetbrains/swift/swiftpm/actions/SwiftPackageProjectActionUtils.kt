/*
 * Helpers shared by the package actions. They list package roots and their non-test targets from
 * the workspace, run a command line under a progress indicator, and refresh package root
 * directories in the virtual file system. executeSwiftPMBasedCommand returns nothing: a caller
 * sees output only through the listeners it passes in, and failures arrive as exceptions.
 */
package com.jetbrains.swift.swiftpm.actions

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerExecutionHelper
import com.jetbrains.swift.swiftpm.manifest.SwiftPackageManifest
import java.io.File

/**
 * Roots are joined to local package data by package name; roots whose name has no entry are
 * dropped, and if two packages share a name, associate keeps the last one.
 */
fun allTargetsByPackage(project: Project): List<Triple<File, SwiftPackageManifest.Package, List<SwiftPackageManagerBuildTarget>>> {
  val projectWorkspace = SwiftPackageManagerWorkspace.getInstance(project)
  val roots = projectWorkspace.swiftPackageRoots
  val nameToTargets = projectWorkspace.targetsByLocalPackage
    .associate { (packageInfo, targets) -> packageInfo.name to (packageInfo to targets.filterNot { it.isTest }) }
  return roots.mapNotNull { root ->
    nameToTargets[projectWorkspace.getPackageName(root)]?.let { (pkg, targets) -> Triple(root, pkg, targets) }
  }
}

fun allPackages(project: Project): List<File> {
  // Yields an empty list when no package project is loaded.
  return SwiftPackageManagerWorkspace.getInstance(project).swiftPackageProject?.swiftPackageRoots?.toList() ?: emptyList()
}

fun executeSwiftPMBasedCommand(command: GeneralCommandLine, indicator: ProgressIndicator, listeners: List<ProcessListener> = emptyList()) {
  val handler = CapturingProcessHandler(command)
  listeners.forEach { handler.addProcessListener(it) }

  // Unit tests get a 90 second limit; otherwise the process runs without a timeout
  val timeout = if (ApplicationManager.getApplication().isUnitTestMode) 90000 else -1
  val result = handler.runProcessWithProgressIndicator(indicator, timeout)
  // Cancellation is checked before the exit code, so a cancelled run throws
  // ProcessCanceledException even if the exit code is nonzero.
  if (result.isCancelled) throw ProcessCanceledException()

  if (result.exitCode != 0) {
    val log = SwiftPackageManagerLog.LOG
    // stdout appears only in this debug log; the exception below carries just the exit code and
    // stderr.
    if (log.isDebugEnabled) {
      log.debug("command '${command.commandLineString}' failed with an exit code ${result.exitCode} (timeout = ${result.isTimeout})" +
                ":\nstdout: ${result.stdout}" +
                "\nstderr: ${result.stderr}" + "\n")
    }
    throw SwiftPackageManagerExecutionHelper.SwiftPackageResolveExecutionException(result.exitCode, result.stderr)
  }
}

fun refreshPackageRoots(project: Project) {
  val projectWorkspace = SwiftPackageManagerWorkspace.getInstance(project)
  val projectTree = projectWorkspace.swiftPackageProject ?: return
  val localFileSystem = LocalFileSystem.getInstance()
  for (root in projectTree.swiftPackageRoots) {
    // Roots that the local file system cannot find are skipped.
    val rootDir = localFileSystem.refreshAndFindFileByIoFile(root)
    if (rootDir == null) continue
    // Synchronous, recursive refresh of each root tree on the calling thread.
    rootDir.refresh(false, true)
  }
}
