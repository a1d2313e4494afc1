package com.jetbrains.swift.swiftpm.execution.tasks

import com.intellij.openapi.project.Project
import com.intellij.task.impl.AbstractProjectTask

/** Generates the LinuxMain test list of the project's Swift package (`swift test --generate-linuxmain`). */
class SwiftPackageManagerGenerateLinuxMainTask(val project: Project) : AbstractProjectTask()
