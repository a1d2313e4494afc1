/*
 * Finds and caches the path of the xctest binary from the selected Xcode by running xcrun. getPath
 * returns null until initialize has succeeded. A null lookup result leaves the cache empty, so a
 * later initialize tries again. Both methods synchronize on the instance.
 */
package com.jetbrains.swift.swiftpm.execution.testing.xctest

import com.intellij.openapi.util.SystemInfo
import com.intellij.execution.util.ExecUtil
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.swiftpm.SwiftPackageManagerLog
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerExecutionHelper
import java.io.File

class DefaultXcodeXCTestBinaryPathProvider : XcodeXCTestBinaryPathProvider {
  private var path: File? = null

  @Synchronized
  override fun getPath(): File? {
    return path
  }

  @Synchronized
  override fun initialize() {
    if (getPath() == null) {
      path = computeDefaultXCTestBinary()
    }
  }

  private fun computeDefaultXCTestBinary(): File? {
    // xcrun is only used on macOS with a configured Swift toolchain, and elsewhere no path is
    // produced.
    if (!SystemInfo.isMac || !SwiftCompilerSettings.getInstance().isToolchainConfigured) {
      return null
    }

    try {
      val cmdLine = SwiftPackageManagerExecutionHelper.xcrunCommandLine("--find", "xctest")
      // Waits at most 20000 ms for xcrun to finish.
      val output = ExecUtil.execAndGetOutput(cmdLine, 20000)
      if (output.exitCode != 0) {
        SwiftPackageManagerLog.LOG.warn("xcrun returned with exit code ${output.exitCode} and stderr ${output.stderr}")
        return null
      }

      val binaryPath = output.stdoutLines.firstOrNull()
      // Accepts the first stdout line only if it names an existing regular file. A missing line or
      // a non-file path logs a warning and gives null.
      return binaryPath?.let { File(it).takeIf { it.isFile } }.also {
        if (it == null) {
          SwiftPackageManagerLog.LOG.warn("Failed to find xctest, invalid path:'$binaryPath'")
        }
      }
    }
    catch (e: SwiftPackageManagerExecutionHelper.ExternalExecutionException) {
      // Execution failures are logged as errors and leave the path unset.
      SwiftPackageManagerLog.LOG.error("Failed to obtain xctest binary from Xcode", e)
      return null
    }
  }
}
