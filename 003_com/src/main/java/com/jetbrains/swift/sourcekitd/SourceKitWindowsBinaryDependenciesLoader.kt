/*
 * Lists BlocksRuntime.dll, found in the bin directory beside the given toolchain lib directory, as
 * the single Windows binary dependency.
 */
package com.jetbrains.swift.sourcekitd

import java.io.File

internal class SourceKitWindowsBinaryDependenciesLoader : SourceKitPlatformBinaryDependenciesLoader {

  override fun collectDependencies(toolchainLibDir: File): List<File> {
    val toolchainBinDir = toolchainLibDir.parentFile.resolve("bin")
    return listOf(File(toolchainBinDir, "BlocksRuntime.dll"))
  }
}
