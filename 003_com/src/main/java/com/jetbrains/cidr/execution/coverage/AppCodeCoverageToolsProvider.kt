/*
 * Builds the llvm-profdata and llvm-cov command lines for AppCode run configurations. Both point
 * into the default toolchain bin directory inside the installed Xcode application. That directory
 * is resolved once, at construction, and reused for every command.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.execution.coverage.llvm.LLVMCoverageToolsProvider
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.xcode.Xcode

class AppCodeCoverageToolsProvider : LLVMCoverageToolsProvider {
  private val toolchain: String

  init {
    // Resolved eagerly, so the Xcode instance must be obtainable whenever this provider is
    // created.
    toolchain = Xcode.getInstance().getApplicationContentsSubFilePath("Developer/Toolchains/XcodeDefault.xctoolchain/usr/bin")
  }

  override fun isAvailable(configuration: RunConfiguration) = configuration is AppCodeRunConfiguration
  /**
   * The configuration and environment are not used; only the executable path is set, with no
   * arguments.
   */
  override fun createProfdataCommand(configuration: RunConfiguration, environment: CidrToolEnvironment) = GeneralCommandLine("$toolchain/llvm-profdata")
  override fun createCovCommand(configuration: RunConfiguration, environment: CidrToolEnvironment) = GeneralCommandLine("$toolchain/llvm-cov")
}
