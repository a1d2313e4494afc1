package com.jetbrains.swift.swiftpm.execution

import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.project.Project
import java.io.File

/** Makes a new Swift package in a folder with `swift package init --type KIND`. */
object SwiftPackageManagerNewProject {
  /** Whether the package was made (the command ended with exit code 0). */
  @JvmStatic
  fun generate(packageDir: File, kind: SwiftPackageManagerNewProjectKind, project: Project?): Boolean {
    val commandLine = SwiftPackageManagerExecutionHelper.getInstance().createInitCommand(packageDir, kind)
    return ExecUtil.execAndGetOutput(commandLine).exitCode == 0
  }
}
