package com.jetbrains.swift.swiftpm.execution.tasks

import com.intellij.openapi.project.Project
import com.intellij.task.impl.AbstractProjectTask

/** Cleans the build folder of the project's Swift package (`swift package clean`). */
class SwiftPackageManagerCleanTask(val project: Project) : AbstractProjectTask()
