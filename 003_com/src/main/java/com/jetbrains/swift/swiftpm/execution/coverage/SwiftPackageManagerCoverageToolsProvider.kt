/*
 * Builds llvmProfdata and llvmCov command lines for Swift package test coverage, taking the tool
 * paths from the global Swift compiler settings.
 */
package com.jetbrains.swift.swiftpm.execution.coverage

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.jetbrains.cidr.execution.coverage.llvm.LLVMCoverageToolsProvider
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.swiftpm.llvmCov
import com.jetbrains.swift.swiftpm.llvmProfdata
import com.jetbrains.swift.swiftpm.execution.testing.SwiftPackageManagerTestRunConfiguration

class SwiftPackageManagerCoverageToolsProvider : LLVMCoverageToolsProvider {
  /**
   * Read from SwiftCompilerSettings on every access, so a toolchain change in settings is seen
   * without recreating the provider.
   */
  private val settings: SwiftCompilerSettings
    get() = SwiftCompilerSettings.getInstance()

  override fun isAvailable(configuration: RunConfiguration): Boolean =
      configuration is SwiftPackageManagerTestRunConfiguration && settings.isToolchainConfigured

  /**
   * The !! throws when settings resolve no profdata tool path; the configuration and environment
   * arguments are not used.
   */
  override fun createProfdataCommand(configuration: RunConfiguration, environment: CidrToolEnvironment): GeneralCommandLine =
      GeneralCommandLine(settings.llvmProfdata!!.path)

  override fun createCovCommand(configuration: RunConfiguration, environment: CidrToolEnvironment): GeneralCommandLine =
      GeneralCommandLine(settings.llvmCov!!.path)
}
