/*
 * Supplies the Linux dependency list: three shared libraries in the swift/linux subdirectory of
 * the lib directory, returned whether or not they exist on disk.
 */
package com.jetbrains.swift.sourcekitd

import java.io.File

class SourceKitLinuxBinaryDependenciesLoader : SourceKitPlatformBinaryDependenciesLoader {
  override fun collectDependencies(toolchainLibDir: File): List<File> {
    val linuxLibDir = toolchainLibDir.resolve("swift").resolve("linux")
    return listOf<File>(
      File(linuxLibDir, "libBlocksRuntime.so"),
      File(linuxLibDir, "libswiftCore.so"),
      File(linuxLibDir, "libdispatch.so")
    )
  }
}
