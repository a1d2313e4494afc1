/*
 * Project task context that carries the chosen AppCode execution target to build tasks.
 */
package com.jetbrains.cidr.execution.build

import com.intellij.task.ProjectTaskContext
import com.jetbrains.cidr.execution.AppCodeExecutionTarget

class AppCodeProjectTaskContext(val executionTarget: AppCodeExecutionTarget) : ProjectTaskContext()
