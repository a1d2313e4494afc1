// Stand-in for the IDE platform: the results view of a test run, holding its tree.
package com.intellij.execution.testframework.sm.ui;

import com.intellij.execution.testframework.sm.runner.SMTestProxy;

public class SMTestRunnerResultsForm {
  private final SMTestProxy.SMRootTestProxy myRoot = new SMTestProxy.SMRootTestProxy();

  public SMTestProxy.SMRootTestProxy getTestsRootNode() {
    return myRoot;
  }
}
