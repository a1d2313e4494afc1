/*
 * Builds the XCTest filter pattern for a Swift package test, replacing #, $, @, !, dot, comma and
 * hyphen with underscores in the module, suite and test names.
 */
package com.jetbrains.swift.swiftpm.execution.testing

import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestScopeElement

class SwiftPackageManagerTestScopeElement(moduleName: String, suiteName: String?, testName: String?)
  : OCUnitTestScopeElement(suiteName?.getEscapedForXCTest(), testName?.getEscapedForXCTest(), true) {
  companion object {
    private fun String.getEscapedForXCTest() = replace("[#$@!.,-]".toRegex(), "_")
  }

  private val escapedModuleName = moduleName.getEscapedForXCTest()

  /**
   * With no suite, the pattern is the module alone, so "My-Mod" gives "My_Mod". Otherwise the
   * module and a dot are put before the parent's pattern.
   */
  override fun getPattern(): String = if (mySuiteName == null) escapedModuleName else escapedModuleName + "." + super.getPattern()
}
