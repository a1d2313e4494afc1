/*
 * Supplies the run-configuration editor for Swift package test configurations, wiring in the
 * package test framework and a test-scope editor. That editor checks the typed suite name by
 * resolving it against the project's symbols.
 */
package com.jetbrains.swift.swiftpm.execution.testing

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.testing.CidrTestFrameworkBase
import com.jetbrains.cidr.execution.testing.xctest.OCTestCommonUtil
import com.jetbrains.cidr.execution.testing.xctest.OCUnitRunConfigurationEditor
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildConfiguration
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildConfigurationHelper
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildTarget

internal class SwiftPackageManagerTestRunConfigurationSettingsEditor(project: Project,
                                                                     helper: SwiftPackageManagerBuildConfigurationHelper.TestOnly)
  : OCUnitRunConfigurationEditor<SwiftPackageManagerBuildConfiguration,
  SwiftPackageManagerBuildTarget,
  SwiftPackageManagerTestRunConfiguration,
  SwiftPackageManagerBuildConfigurationHelper.TestOnly>(project,
                                                        helper,
                                                        SwiftPackageManagerUnitTestFramework.instance) {

  override fun createTestScopeEditor(): XCTestTestScopeEditor = object : XCTestTestScopeEditor() {
    override fun isValidSuiteName(): Boolean {
      return CidrTestFrameworkBase.getFromSymbols(true, myProject) {
        // If no suite text is entered, the name counts as valid. Otherwise it is valid only when
        // the framework finds at least one test object at the location built from that text.
        val testSuiteTextField = testSuiteText ?: return@getFromSymbols true
        SwiftPackageManagerUnitTestFramework.instance.collectTestObjects(OCTestCommonUtil.getLocation(testSuiteTextField, null), myProject, null).isNotEmpty()
      }
    }
  }
}
