/*
 * Builds the task context for project builds. When the project's active execution target is an
 * AppCodeExecutionTarget, it is wrapped in an AppCodeProjectTaskContext; otherwise the interface's
 * default context is returned.
 */
package com.jetbrains.cidr.execution.build

import com.intellij.execution.ExecutionTargetManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTaskContext
import com.jetbrains.cidr.execution.AppCodeExecutionTarget
import com.jetbrains.cidr.execution.CidrProjectTaskContextProvider

class AppCodeProjectTaskContextProvider : CidrProjectTaskContextProvider {
    override fun createContext(project: Project, dataContext: DataContext): ProjectTaskContext {
        return (ExecutionTargetManager.getActiveTarget(project) as? AppCodeExecutionTarget)?.let {
            AppCodeProjectTaskContext(it)
        } ?: super.createContext(project, dataContext)
    }
}
