package com.jetbrains.swift.sourcekitd

import com.intellij.openapi.extensions.ExtensionPointName
import com.sun.jna.NativeLibrary
import java.io.File

/**
 * Platform-specific binary dependencies of SourceKit need to be explicitly loaded through JNA
 * to avoid unsatisfied link errors.
 *
 * @see SourceKitLinuxBinaryDependenciesLoader load binary dependencies on Linux.
 */
interface SourceKitPlatformBinaryDependenciesLoader {
  /**
   * @param toolchainLibDir the lib directory of the specified toolchain
   * @return the list of file paths of the platform binary libs
   */
  fun collectDependencies(toolchainLibDir: File): List<File>

  companion object {
    fun loadDependencies(toolchainLibDir: File) {
      // Collects from every registered loader; the first library that fails to load stops the loop
      // and is reported with its path.
      val dependencies = EP.getExtensionList().flatMap { it.collectDependencies(toolchainLibDir) }
      for (dependency in dependencies) {
        val libraryPath = dependency.absolutePath
        try {
          // Loads each dependency by absolute path so SourceKit can later link against it.
          NativeLibrary.getInstance(libraryPath)
        } catch (e: UnsatisfiedLinkError) {
          throw SourceKitServiceManager.SourceKitUnsatisfiedLinkError(libraryPath, e.message)
        }
      }
    }

    private val EP = ExtensionPointName<SourceKitPlatformBinaryDependenciesLoader>("swift.sourcekit.dependenciesLoader")
  }
}
