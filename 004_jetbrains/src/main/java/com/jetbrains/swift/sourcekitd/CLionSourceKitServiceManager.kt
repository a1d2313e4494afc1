/*
 * Finds the active Swift toolchain's usr/lib directory through SwiftSettings and, on Linux only,
 * exports that path in an environment variable and loads the Swift runtime libraries from it.
 */
package com.jetbrains.swift.sourcekitd

import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.Version
import com.jetbrains.cidr.execution.ipcUtils.POSIX
import com.jetbrains.swift.SwiftSettings
import com.sun.jna.NativeLibrary
import java.io.File

class CLionSourceKitServiceManager : SourceKitServiceManager() {
    override fun getToolchainDir(): File? = SwiftSettings.getInstance().activeToolchainDir

    fun getValidatedToolchainLibPath(version: Version): File? {
        val toolchainDir = SwiftSettings.getInstance().activeToolchainDir
        // Yields null when no toolchain is active or usr/lib is not a directory; the null check
        // stops a bare relative usr/lib path from passing.
        return File(toolchainDir, "usr/lib").takeIf { toolchainDir != null && it.isDirectory }
    }

    fun loadDependencies(toolchainLibPath: File) {
      if (SystemInfo.isLinux) {
        // expose the toolchain lib path to SourceKit's runtime
        POSIX.setenv("CLION_SOURCEKIT_RUNTIME_LIB_PATH", toolchainLibPath.absolutePath, 1)

        // load required .so libs
        val libsToLoad: List<File> = listOf(
          File(toolchainLibPath, "swift/linux/libswiftCore.so"),
          File(toolchainLibPath, "swift/linux/libdispatch.so")
        )
        // Loads in list order and stops at the first failure, so later libraries stay unloaded.
        for (lib: File in libsToLoad) {
          val libPath = lib.absolutePath
          try {
            NativeLibrary.getInstance(libPath)
          }
          catch (ex: UnsatisfiedLinkError) {
            // Rewraps the link error with the failing absolute path.
            throw SourceKitServiceManager.SourceKitUnsatisfiedLinkError(libPath, ex.message)
          }
        }
      }
    }
}
