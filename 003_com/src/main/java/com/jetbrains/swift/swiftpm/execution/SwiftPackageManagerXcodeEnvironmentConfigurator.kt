/*
 * Sets DEVELOPER_DIR on a command line from the configured Swift toolchain path, but only when
 * that toolchain is the Xcode default; with no toolchain directory it logs a warning and changes
 * nothing.
 */
package com.jetbrains.swift.swiftpm.execution

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog

class SwiftPackageManagerXcodeEnvironmentConfigurator : SwiftPackageManagerEnvironmentConfigurator {

  override fun configure(cl: GeneralCommandLine) {
    val settings = SwiftCompilerSettings.getInstance()

    val swiftToolchainPath = settings.swiftToolchainDir
    if (swiftToolchainPath == null) {
      SwiftPackageManagerLog.LOG.warn("Failed to configure Xcode environment")
      return
    }

    if (settings.isXcodeDefaultToolchain) {
      // The toolchain directory's grandparent is used only if it is an existing directory named
      // Developer, e.g. a/Developer/Toolchains/T yields a/Developer.
      val xcodeDeveloperDirPath = swiftToolchainPath.parentFile
        ?.parentFile
        ?.takeIf { it.isDirectory && FileUtil.namesEqual(it.name, "Developer") }
        ?.absolutePath
      if (xcodeDeveloperDirPath != null) {
        cl.environment.put("DEVELOPER_DIR", xcodeDeveloperDirPath)
      }
    }
  }
}
