/*
 * Narrows the generic Swift unit-test framework to Swift package sources. A file counts as a
 * possible test holder, and maps to a build target, only when the package binder resolves a target
 * for it.
 */
package com.jetbrains.swift.swiftpm.execution.testing

import com.intellij.psi.PsiFile
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.lang.OCTestFramework
import com.jetbrains.swift.execution.testing.SwiftUnitTestFrameworkBase
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerTargetRunConfigurationBinder

internal class SwiftPackageManagerUnitTestFramework : SwiftUnitTestFrameworkBase("SPM XCTest Swift") {

  companion object {
    /**
     * Looks up the framework object by its class instead of constructing a new one, so callers
     * share that instance.
     */
    @JvmStatic
    val instance: SwiftUnitTestFrameworkBase
      get() {
        return OCTestFramework.getInstance(SwiftPackageManagerUnitTestFramework::class.java) as SwiftUnitTestFrameworkBase
      }
  }

  override fun isPotentialTestHolderFile(file: PsiFile) = super.isPotentialTestHolderFile(file) &&
                                                          SwiftPackageManagerTargetRunConfigurationBinder.getTargetFromFile(file) != null

  override fun getTargetsForFile(file: PsiFile): Set<CidrBuildTarget<out CidrBuildConfiguration>> {
    // Yields at most one target, and an unresolved file gives an empty set.
    return SwiftPackageManagerTargetRunConfigurationBinder.getTargetFromFile(file)?.let { setOf(it) } ?: emptySet()
  }
}
