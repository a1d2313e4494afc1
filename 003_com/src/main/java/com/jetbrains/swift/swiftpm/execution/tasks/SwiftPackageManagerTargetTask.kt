/*
 * Abstract base for project tasks that act on one Swift package target. It holds the project, the
 * package directory, the target and any process listeners for subclasses to use, and it reports a
 * build configuration named after that target.
 */
package com.jetbrains.swift.swiftpm.execution.tasks

import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.project.Project
import com.intellij.task.impl.AbstractProjectTask
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.build.tasks.CidrConfigurationTask
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import java.io.File

internal abstract class SwiftPackageManagerTargetTask(
    val project: Project,
    val packageDir: File,
    val target: SwiftPackageManagerBuildTarget,
    vararg val listeners: ProcessListener
) : AbstractProjectTask(), CidrConfigurationTask {

    /**
     * Each read builds a new anonymous configuration whose only content is a name taken from
     * target.name.
     */
    override val buildConfiguration: CidrBuildConfiguration
        get() = object : CidrBuildConfiguration {
            override fun getName() = target.name
        }
}
