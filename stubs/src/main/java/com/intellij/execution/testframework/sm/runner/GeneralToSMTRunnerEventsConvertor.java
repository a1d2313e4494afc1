// Stand-in for the IDE platform: builds the test tree (suites, tests, outcomes) from a test run's events.
package com.intellij.execution.testframework.sm.runner;

import java.util.ArrayDeque;
import java.util.Deque;

public class GeneralToSMTRunnerEventsConvertor {
  private final SMTestProxy.SMRootTestProxy myRoot;
  private final Deque<SMTestProxy> mySuites = new ArrayDeque<>();
  private boolean myFinished;
  private SMTestLocator myLocator;

  public GeneralToSMTRunnerEventsConvertor(SMTestProxy.SMRootTestProxy root) {
    myRoot = root;
    myRoot.setStarted();
  }

  /** The locator the new nodes find their source places with. */
  public void setLocator(SMTestLocator locator) {
    myLocator = locator;
  }

  private SMTestProxy current() {
    return mySuites.isEmpty() ? myRoot : mySuites.peek();
  }

  public void onSuiteStarted(String name, String locationUrl) {
    SMTestProxy suite = new SMTestProxy(name, true, locationUrl);
    suite.setLocator(myLocator);
    current().addChild(suite);
    suite.setStarted();
    mySuites.push(suite);
  }

  /** Ends the innermost open suite of that name (and the suites opened inside it). */
  public void onSuiteFinished(String name) {
    if (mySuites.stream().noneMatch(s -> s.getName().equals(name))) return;
    SMTestProxy suite;
    do {
      suite = mySuites.pop();
      suite.setFinished();
    }
    while (!suite.getName().equals(name));
  }

  private SMTestProxy findTest(String name) {
    SMTestProxy parent = current();
    for (int i = parent.getChildren().size() - 1; i >= 0; i--) {
      SMTestProxy child = parent.getChildren().get(i);
      if (!child.isSuite() && child.getName().equals(name)) return child;
    }
    return null;
  }

  public void onTestStarted(String name, String locationUrl) {
    SMTestProxy test = new SMTestProxy(name, false, locationUrl);
    test.setLocator(myLocator);
    current().addChild(test);
    test.setStarted();
  }

  public void onTestFinished(String name, String duration) {
    SMTestProxy test = findTest(name);
    if (test == null) return;
    test.setDuration(duration);
    test.setFinished();
  }

  /** A second failure without a message of its own keeps the first one's message. */
  public void onTestFailure(String name, String message, String details) {
    SMTestProxy test = findTest(name);
    if (test == null || test.isDefect() && (message == null || message.isEmpty())) return;
    test.setTestFailed(message, details);
  }

  public void onTestIgnored(String name, String message) {
    SMTestProxy test = findTest(name);
    if (test != null) test.setTestIgnored(message);
  }

  public void onTestOutput(String name, String text) {
    SMTestProxy test = findTest(name);
    (test != null ? test : current()).addOutput(text);
  }

  public void onUncapturedOutput(String text) {
    current().addOutput(text);
  }

  /** Closes the suites still open and the root; a test still running was cut short: it is terminated (failed). */
  public void onFinishTesting() {
    if (myFinished) return;
    myFinished = true;
    myRoot.setTerminated();
    while (!mySuites.isEmpty()) mySuites.pop().setFinished();
    myRoot.setFinished();
  }
}
