package com.jetbrains.cidr.execution.testing.xctest

object OCTestFrameworkTypes {
  @JvmField
  val XCTEST: OCTestFrameworkType = OCTestFrameworkType("XCTest", true)

  @JvmField
  val QUICK: OCTestFrameworkType = OCTestFrameworkType("Quick", true)
}
