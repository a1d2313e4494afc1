package com.jetbrains.swift.swiftpm.execution

import com.jetbrains.cidr.execution.CidrBuildConfiguration
import java.io.File
import java.io.Serializable

/** The one build configuration of a package target: it builds into [buildWorkingDir]. */
class SwiftPackageManagerBuildConfiguration(val target: SwiftPackageManagerBuildTarget, val buildWorkingDir: File) : CidrBuildConfiguration, Serializable {
  override fun getName(): String = "Debug"

  override fun toString(): String = "${target.name} ($name)"
}
