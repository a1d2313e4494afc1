/*
 * Supplies the localized labels, placeholder and tip text from `CTestingBundle` for XCTest
 * test-scope fields, where the suite field is labelled as a class and the test field as a method.
 * It holds no state, and each call looks up its message again.
 */
package com.jetbrains.cidr.execution.testing.xctest

import com.jetbrains.cidr.execution.testing.CTestingBundle
import com.jetbrains.cidr.execution.testing.CidrTestScopeHints

object XCTestTestScopeHints: CidrTestScopeHints {
  override fun getSuitePlaceholder(): String = CTestingBundle.message("ocunit.allTestClasses")
  override fun getSuitesTipMessage() = CTestingBundle.message("ocunit.testClassesTip")
  override fun getTestFieldLabelName() = CTestingBundle.message("ocunit.configuration.method")
  override fun getSuiteFieldLabelName() = CTestingBundle.message("ocunit.configuration.class")
  override fun getAllTestsMessage() = CTestingBundle.message("ocunit.allTestMethods")
}
