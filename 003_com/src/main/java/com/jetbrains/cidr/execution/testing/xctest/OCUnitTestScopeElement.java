package com.jetbrains.cidr.execution.testing.xctest;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement;

/**
 * A suite of XCTest tests, or one test of it, as a run's scope; its pattern is what the test runner's filter takes
 * (`Suite` or `Suite/test`).
 */
public class OCUnitTestScopeElement implements CidrTestScopeElement {
  protected final String mySuiteName;
  protected final String myTestName;
  protected final boolean myIsSwift;

  public OCUnitTestScopeElement(String suiteName, String testName, boolean isSwift) {
    mySuiteName = suiteName;
    myTestName = testName;
    myIsSwift = isSwift;
  }

  @Override
  public String getSuiteName() {
    return mySuiteName;
  }

  @Override
  public String getTestName() {
    return myTestName;
  }

  /** A scope made from names has no source place. */
  @Override
  public PsiElement findElement(Project project) {
    return null;
  }

  public String getPattern() {
    return myTestName == null ? mySuiteName : mySuiteName + "/" + myTestName;
  }

  @Override
  public String toString() {
    return getPattern();
  }
}
