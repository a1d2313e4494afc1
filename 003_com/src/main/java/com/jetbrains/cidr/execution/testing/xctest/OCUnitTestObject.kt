/*
 * Wraps a test scope together with its framework type, build targets and up to four test models,
 * one for each combination of sorted and filtered. Members of the scope-element interface go to
 * the wrapped scope, except `toString` and `getConfigurationName`, which this class overrides. Any
 * of the four models may be null.
 */
package com.jetbrains.cidr.execution.testing.xctest

import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement

data class OCUnitTestObject(
  val type: OCTestFrameworkType,
  private val testModelSorted: XCTestCommonTestModel<out XCTestCommonTestModel.NodeData>?,
  private val testModelUnsorted: XCTestCommonTestModel<out XCTestCommonTestModel.NodeData>?,
  private val testModelSortedFiltered: XCTestCommonTestModel<out XCTestCommonTestModel.NodeData>?,
  private val testModelUnsortedFiltered: XCTestCommonTestModel<out XCTestCommonTestModel.NodeData>?,
  val targets: Set<CidrBuildTarget<out CidrBuildConfiguration>>,
  private val isSwiftTest: Boolean,
  val hasFocusedTests: Boolean,
  val scope: CidrTestScopeElement
) : CidrTestScopeElement by scope {
  override fun toString() = "$type: ${super.toString()}"

  /**
   * Maps the two flags to one stored model, so `sorted = false, filtered = true` returns
   * `testModelUnsortedFiltered`. The result is null when that model was never set.
   */
  fun getTestModel(sorted: Boolean, filtered: Boolean): XCTestCommonTestModel<out XCTestCommonTestModel.NodeData>? =
    when {
      sorted && filtered -> testModelSortedFiltered
      sorted && !filtered -> testModelSorted
      !sorted && filtered -> testModelUnsortedFiltered
      else -> testModelUnsorted
    }

  /**
   * Pattern-like scopes keep the scope's own configuration name. Other scopes get a name built
   * from the suite and test names, with `isSwiftTest` passed along to the helper.
   */
  override fun getConfigurationName(): String? =
    if (scope.isPatternLike)
      scope.configurationName
    else
      OCTestCommonUtil.getConfigurationName(scope.suiteName, scope.testName, isSwiftTest)
}
