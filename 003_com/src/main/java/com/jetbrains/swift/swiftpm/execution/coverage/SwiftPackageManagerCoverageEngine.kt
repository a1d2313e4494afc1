/*
 * Coverage engine for Swift package tests that uses the LLVM coverage runner and treats coverage
 * data as produced by an external tool. It applies to a Swift package test run configuration only
 * once the project's package workspace has state, and limits editor coverage highlighting to files
 * that are OCConfigurationOwner.
 */
package com.jetbrains.swift.swiftpm.execution.coverage

import com.intellij.coverage.CoverageRunner
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.WrappingRunConfiguration
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.execution.coverage.CidrCoverageBundle
import com.jetbrains.cidr.execution.coverage.CidrCoverageEngine
import com.jetbrains.cidr.execution.coverage.llvm.LLVMCoverageRunner
import com.jetbrains.cidr.lang.psi.OCConfigurationOwner
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.testing.SwiftPackageManagerTestRunConfiguration

class SwiftPackageManagerCoverageEngine : CidrCoverageEngine() {

  override fun getCoverageRunner(): CoverageRunner {
    return CoverageRunner.getInstance(LLVMCoverageRunner::class.java)
  }

  override fun coverageEditorHighlightingApplicableTo(psiFile: PsiFile): Boolean {
    return psiFile is OCConfigurationOwner
  }

  override fun isApplicableTo(configuration: RunConfigurationBase<*>): Boolean {
    // A wrapping configuration is judged by its peer, so coverage still applies to a wrapped test
    // configuration; any other value is cast directly.
    val runConfiguration = when (configuration) {
      is WrappingRunConfiguration<*> -> configuration.getPeer() as RunConfiguration
      else -> configuration as RunConfiguration
    }

    return runConfiguration is SwiftPackageManagerTestRunConfiguration &&
           SwiftPackageManagerWorkspace.getInstance(runConfiguration.project).state != null
  }

  override fun getPresentableText(): String = CidrCoverageBundle.message("llvm.name")
  override fun isCoverageComposedByExternalTool(): Boolean = true
}
