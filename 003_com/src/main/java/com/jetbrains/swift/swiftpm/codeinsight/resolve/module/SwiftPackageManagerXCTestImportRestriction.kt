/*
 * Decides whether a configuration belongs to a test target, using the Swift package target bound
 * to it.
 */
package com.jetbrains.swift.swiftpm.codeinsight.resolve.module

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.codeinsight.resolve.module.XCTestImportRestriction
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerTargetRunConfigurationBinder

class SwiftPackageManagerXCTestImportRestriction: XCTestImportRestriction() {
  /**
   * Returns null when no target is bound to the configuration; otherwise returns that target's
   * test flag.
   */
  override fun isTestTarget(configuration: OCResolveConfiguration): Boolean? =
    SwiftPackageManagerTargetRunConfigurationBinder.getTargetFromResolveConfiguration(configuration)?.isTest
}
