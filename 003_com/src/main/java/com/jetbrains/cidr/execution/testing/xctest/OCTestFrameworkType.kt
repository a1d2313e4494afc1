package com.jetbrains.cidr.execution.testing.xctest

/**
 * A test framework of Objective-C/Swift unit tests, and whether it can run a single test of a suite.
 */
open class OCTestFrameworkType(val name: String, val isRunningIndividualTestsSupported: Boolean) {
  override fun toString(): String = name
}
