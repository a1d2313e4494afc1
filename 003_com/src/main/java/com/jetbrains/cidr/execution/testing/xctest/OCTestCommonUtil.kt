package com.jetbrains.cidr.execution.testing.xctest

import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiElement
import com.intellij.util.Consumer
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.testing.CidrTestScopeSerialization
import com.jetbrains.cidr.lang.symbols.OCSymbol

/**
 * Names and locations of XCTest suites and tests.
 */
object OCTestCommonUtil {
  /** The base classes of XCTest test classes. */
  @JvmField
  val XCTEST_TEST_CASE_CLASSES: Set<String> = setOf("XCTestCase")

  /** The base classes of Quick specs. */
  @JvmField
  val QUICK_TEST_CASE_CLASSES: Set<String> = setOf("QuickSpec")

  @JvmField
  val ALL_TEST_CASE_CLASSES: Set<String> = XCTEST_TEST_CASE_CLASSES + QUICK_TEST_CASE_CLASSES

  /**
   * Adds a test object for each node of a suite's test model it is given (the node's id and element): keyed by the
   * node's location in the suite, the first one of a location kept.
   */
  @JvmStatic
  fun getTestNodeConsumer(type: OCTestFrameworkType,
                          links: MutableMap<String, OCUnitTestObject>,
                          targets: Set<CidrBuildTarget<out CidrBuildConfiguration>>,
                          suiteSymbol: OCSymbol,
                          sorted: Boolean,
                          filterFocused: Boolean): Consumer<Pair<String, PsiElement>> = Consumer { node ->
    val id = node.first
    links.putIfAbsent(getLocation(suiteSymbol.name, id), OCUnitTestObjectBuilder(
      type, targets, true,
      CidrTestScopeSerialization.createTestScopeElementForCaching(id, suiteSymbol.name, node.second?.textOffset?.toLong() ?: 0L, null,
                                                                  node.second?.containingFile, null) { null }).build())
  }

  /**
   * The location of a suite, or of one test of it: `Suite` or `Suite/test` (the test events add the protocol); a Swift
   * suite named with its module as XCTest prints it (`Module.Suite`) is located by its class name.
   */
  @JvmStatic
  fun getLocation(suiteName: String, testName: String?): String =
    suiteName.substringAfterLast('.') + (if (testName != null) "/$testName" else "")

  /** The name of a run configuration of a suite or one test: `Suite`, `Suite.test` (Swift) or `-[Suite test]`. */
  @JvmStatic
  fun getConfigurationName(suiteName: String?, testName: String?, isSwiftTest: Boolean): String? = when {
    suiteName == null -> testName
    testName == null -> suiteName
    isSwiftTest -> "$suiteName.$testName"
    else -> "-[$suiteName $testName]"
  }
}
