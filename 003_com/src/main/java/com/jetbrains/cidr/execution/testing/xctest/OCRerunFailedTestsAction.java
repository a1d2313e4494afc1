package com.jetbrains.cidr.execution.testing.xctest;

import com.intellij.execution.configurations.CommandLineState;
import com.intellij.openapi.ui.ComponentContainer;
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement;

/**
 * Runs the failed tests of an XCTest run again: each failed test becomes a scope element of its suite and name.
 */
public abstract class OCRerunFailedTestsAction {
  private final ComponentContainer myComponentContainer;
  private final CommandLineState myState;

  protected OCRerunFailedTestsAction(ComponentContainer componentContainer, CommandLineState state) {
    myComponentContainer = componentContainer;
    myState = state;
  }

  public CommandLineState getState() {
    return myState;
  }

  protected abstract CidrTestScopeElement createUnitTestScopeElement(String clazz, String method);
}
