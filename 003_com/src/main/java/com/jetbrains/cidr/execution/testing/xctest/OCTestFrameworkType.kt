package com.jetbrains.cidr.execution.testing.xctest

/**
 * A test framework of Objective-C/Swift unit tests, and whether it can run a single test of a suite.
 */
interface OCTestFrameworkType {
  val isRunningIndividualTestsSupported: Boolean
}
