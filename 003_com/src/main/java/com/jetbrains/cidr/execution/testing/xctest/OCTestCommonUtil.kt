package com.jetbrains.cidr.execution.testing.xctest

/**
 * Names and locations of XCTest suites and tests.
 */
object OCTestCommonUtil {
  const val PROTOCOL: String = "xctest://"

  /** The location of a suite, or of one test of it: `xctest://Suite` or `xctest://Suite/test`. */
  @JvmStatic
  fun getLocation(suiteName: String, testName: String?): String =
    PROTOCOL + suiteName + (if (testName != null) "/$testName" else "")

  /** The name of a run configuration of a suite or one test: `Suite`, `Suite.test` (Swift) or `-[Suite test]`. */
  @JvmStatic
  fun getConfigurationName(suiteName: String?, testName: String?, isSwiftTest: Boolean): String? = when {
    suiteName == null -> testName
    testName == null -> suiteName
    isSwiftTest -> "$suiteName.$testName"
    else -> "-[$suiteName $testName]"
  }
}
