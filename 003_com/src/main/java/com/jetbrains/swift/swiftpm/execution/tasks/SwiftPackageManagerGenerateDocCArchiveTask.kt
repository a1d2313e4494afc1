package com.jetbrains.swift.swiftpm.execution.tasks

import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget
import java.io.File
import java.util.UUID

/** Converts a target's dumped symbol graphs into its DocC archive (`docc convert`); [groupId] ties the runs of one build together. */
internal class SwiftPackageManagerGenerateDocCArchiveTask(
  project: Project,
  packageDir: File,
  target: SwiftPackageManagerBuildTarget,
  val groupId: UUID?
) : SwiftPackageManagerTargetTask(project, packageDir, target)
