package com.jetbrains.swift.swiftpm.execution.tasks

import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import java.io.File

/** Dumps the symbol graphs of a package's target (`swift package dump-symbol-graph` in the package's folder). */
internal class SwiftPackageManagerDumpSymbolGraphsTask(
  project: Project,
  packageDir: File,
  target: SwiftPackageManagerBuildTarget,
  vararg listeners: ProcessListener
) : SwiftPackageManagerTargetTask(project, packageDir, target, *listeners)
