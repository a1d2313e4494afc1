package com.jetbrains.cidr.execution.testing.xctest

/** The XCTest-style frameworks (an enum, so the test caches' serializer writes them by name). */
enum class OCTestFrameworkTypes(override val isRunningIndividualTestsSupported: Boolean) : OCTestFrameworkType {
  XCTEST(true),
  QUICK(true)
}
