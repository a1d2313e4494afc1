/*
 * Routes each of the four Swift package task types to the code that performs it and returns a
 * promise of the outcome. Only one task per call is handled. LinuxMain generation returns the test
 * task runner's promise as it is. The other three produce a result that CidrBuildUtil turns into a
 * fresh AsyncPromise.
 */
package com.jetbrains.swift.swiftpm.execution.tasks

import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.TaskRunnerResults
import com.jetbrains.cidr.execution.build.CidrBuildUtil
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuild
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/**
 * Runs the Swift package's project tasks: clean through the package build's clean, LinuxMain generation through
 * [SwiftPackageManagerTestTaskRunner], a target's symbol graph dump and DocC archive through the package build's
 * `dumpSymbolGraphs`/`generateDocCArchive`.
 */
class SwiftPackageManagerTaskRunner : ProjectTaskRunner() {
  override fun canRun(projectTask: ProjectTask): Boolean =
    projectTask is SwiftPackageManagerCleanTask || projectTask is SwiftPackageManagerGenerateLinuxMainTask ||
    projectTask is SwiftPackageManagerDumpSymbolGraphsTask || projectTask is SwiftPackageManagerGenerateDocCArchiveTask

  override fun run(project: Project, context: ProjectTaskContext, vararg tasks: ProjectTask): Promise<Result> {
    // Zero tasks, or two or more, give ABORTED and run nothing. For example, passing one clean
    // task and one dump task together runs neither.
    val task = tasks.singleOrNull() ?: return Promises.resolvedPromise(TaskRunnerResults.ABORTED)
    if (task is SwiftPackageManagerGenerateLinuxMainTask) {
      // The context's session id is passed along with the context itself.
      return SwiftPackageManagerTestTaskRunner.executeTask(project, task, context.sessionId, context)
    }
    val promise = AsyncPromise<Result>()
    // The else branch handles SwiftPackageManagerCleanTask, the one type that canRun accepts and
    // the branches above do not cover.
    val result = when (task) {
      is SwiftPackageManagerDumpSymbolGraphsTask -> SwiftPackageManagerBuild.dumpSymbolGraphs(project, task.packageDir, task.target, *task.listeners)
      is SwiftPackageManagerGenerateDocCArchiveTask -> SwiftPackageManagerBuild.generateDocCArchive(project, task.packageDir, task.target, task.groupId)
      else -> SwiftPackageManagerBuild.clean(project)
    }
    // The promise is completed from result by this helper, not in this method, and is returned as
    // the helper leaves it.
    CidrBuildUtil.handleProjectTaskResults(result, promise)
    return promise
  }
}
