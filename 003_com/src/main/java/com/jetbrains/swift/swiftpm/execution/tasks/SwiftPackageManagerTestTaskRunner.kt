/*
 * Runs the Swift package manager tasks that prepare tests. A linux-main generation task is handed
 * to SwiftPackageManagerBuild.generateLinuxMain, and that result is passed on through a returned
 * promise. Any other task type is answered at once as aborted.
 */
package com.jetbrains.swift.swiftpm.execution.tasks

import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTask
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.TaskRunnerResults
import com.jetbrains.cidr.execution.build.CidrBuildUtil
import com.jetbrains.cidr.execution.build.runners.CidrTaskRunner
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuild
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

internal object SwiftPackageManagerTestTaskRunner : CidrTaskRunner {
    override fun executeTask(project: Project,
                             task: ProjectTask,
                             sessionId: Any,
                             context: ProjectTaskContext): Promise<ProjectTaskRunner.Result> {
        if (task is SwiftPackageManagerGenerateLinuxMainTask) {
            val result = SwiftPackageManagerBuild.generateLinuxMain(project)

            // The promise starts empty and is passed to CidrBuildUtil.handleProjectTaskResults
            // together with the generation result, so the caller gets the outcome through it.
            val promise = AsyncPromise<ProjectTaskRunner.Result>()
            CidrBuildUtil.handleProjectTaskResults(result, promise)
            return promise
        }

        // Any task that is not a linux-main generation task resolves at once with ABORTED instead
        // of raising an error.
        return Promises.resolvedPromise(TaskRunnerResults.ABORTED)
    }
}
