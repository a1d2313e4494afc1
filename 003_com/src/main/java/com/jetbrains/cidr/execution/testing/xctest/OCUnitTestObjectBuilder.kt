/*
 * Gathers the inputs for an `OCUnitTestObject` in two ways: the type, targets, Swift flag and
 * scope come through the constructor, while the four models and the focus flag are set through
 * mutable properties. Callers assign these properties before calling `build`, which copies their
 * current values into a new immutable object.
 */
package com.jetbrains.cidr.execution.testing.xctest

import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.testing.CidrTestLog
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement

class OCUnitTestObjectBuilder(
  val type: OCTestFrameworkType,
  val targets: Set<CidrBuildTarget<out CidrBuildConfiguration>>,
  private val isSwiftTest: Boolean,
  val scope: CidrTestScopeElement
) {
  /**
   * All four models start as null, and `getTestModel` returns null for any combination left unset.
   */
  var testModelSorted: XCTestCommonTestModel<out XCTestCommonTestModel.NodeData>? = null
  var testModelUnsorted: XCTestCommonTestModel<out XCTestCommonTestModel.NodeData>? = null
  var testModelSortedFiltered: XCTestCommonTestModel<out XCTestCommonTestModel.NodeData>? = null
  var testModelUnsortedFiltered: XCTestCommonTestModel<out XCTestCommonTestModel.NodeData>? = null
  var hasFocusedTests: Boolean = false

  fun build(): OCUnitTestObject {
    // Checks that no model is set when the type is `XCTEST`; other framework types may carry any
    // of the models.
    CidrTestLog.LOG.assertTrue(
      type != OCTestFrameworkTypes.XCTEST ||
        testModelSorted == null && testModelUnsorted == null
        && testModelSortedFiltered == null && testModelUnsortedFiltered == null
    )
    // The arguments follow the constructor's positional order, so the four model slots must not be
    // swapped.
    return OCUnitTestObject(
      type,
      testModelSorted,
      testModelUnsorted,
      testModelSortedFiltered,
      testModelUnsortedFiltered,
      targets,
      isSwiftTest,
      hasFocusedTests,
      scope
    )
  }
}
