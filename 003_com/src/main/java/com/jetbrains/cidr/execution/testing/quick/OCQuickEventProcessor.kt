/*
 * Creates the event processor for Quick test runs by taking the test model from the test object
 * and passing it, with the "ocunit" name, to the common XCTest processor.
 */
package com.jetbrains.cidr.execution.testing.quick

import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObject
import com.jetbrains.cidr.execution.testing.xctest.XCTestCommonEventProcessor

class OCQuickEventProcessor private constructor(model: OCQuickTestModel) : XCTestCommonEventProcessor<OCQuickNodeData>(model,
                                                                                                                      "ocunit") {
  companion object {
    @JvmStatic
    fun create(testObject: OCUnitTestObject, isAllTests: Boolean): OCQuickEventProcessor {
      // The model from the test object must be an OCQuickTestModel, or this cast throws
      // ClassCastException.
      return OCQuickEventProcessor(testObject.getTestModel(shouldSortTests(isAllTests), testObject.hasFocusedTests) as OCQuickTestModel)
    }
  }
}
