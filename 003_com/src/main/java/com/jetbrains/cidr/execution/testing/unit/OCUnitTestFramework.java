package com.jetbrains.cidr.execution.testing.unit;

import com.jetbrains.cidr.execution.testing.xctest.OCUnitTestObject;
import com.jetbrains.cidr.lang.OCTestFramework;

/**
 * The OCUnit (XCTest) test framework of Xcode projects, as the run-configuration producer names it; its tests are found
 * through the registered XCTest-style frameworks ({@link XCTestFramework}).
 */
public final class OCUnitTestFramework extends OCTestFramework<OCUnitTestObject> {
  public OCUnitTestFramework() {
    super("OCUnit");
  }

  public static OCUnitTestFramework getInstance() {
    return getInstance(OCUnitTestFramework.class);
  }
}
