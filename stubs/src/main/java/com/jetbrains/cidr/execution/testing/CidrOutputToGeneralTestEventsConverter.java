// Stand-in for the C-family engine: the base of its test-output converters: the running test and suite, the lines a
// failing assertion printed, and the service messages of the test tree handed on.
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.openapi.util.Key;
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage;
import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor;

import java.text.ParseException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CidrOutputToGeneralTestEventsConverter extends OutputToGeneralTestEventsConverter {
  protected final StringBuilder myAssertionOutput = new StringBuilder();
  protected CidrTestEventProcessor myEventProcessor;
  protected String myRunningTest;
  protected String myPotentiallyFinishedSuite;
  private ServiceMessageVisitor myLastVisitor;

  protected CidrOutputToGeneralTestEventsConverter(String testFrameworkName, TestConsoleProperties consoleProperties) {
    super(testFrameworkName, consoleProperties);
  }

  protected abstract void suiteStarted(Key outputType, ServiceMessageVisitor visitor, String name, String location) throws ParseException;

  protected abstract void suiteFinished(Key outputType, ServiceMessageVisitor visitor, String name) throws ParseException;

  protected void doProcessMessages(Key outputType, ServiceMessageVisitor visitor, List<ServiceMessage> messages) throws ParseException {
    for (ServiceMessage message : messages) message.visit(visitor);
  }

  protected void logOutput(String text, Key outputType) {
  }

  protected void attachTestFramework(Key outputType, ServiceMessageVisitor visitor) {
    myLastVisitor = visitor;
  }

  protected void checkForTermination(String text, Key outputType, ServiceMessageVisitor visitor) {
  }

  /** The line matched a pattern of the framework: it is not printed. */
  protected boolean shouldNotPrint(Matcher matcher) {
    return true;
  }

  /**
   * A suite starts (name) or an enclosing one ends (null): the suite whose end was only seen so far is finished now,
   * unless it is the one starting again; a new suite is started.
   */
  protected void reopenSuiteIfAppropriate(Key outputType, ServiceMessageVisitor visitor, String name, String location) throws ParseException {
    String pending = myPotentiallyFinishedSuite;
    myPotentiallyFinishedSuite = null;
    if (pending != null) {
      if (pending.equals(name)) return;
      suiteFinished(outputType, visitor, pending);
    }
    if (name != null) suiteStarted(outputType, visitor, name, location);
  }

  /**
   * A line of a failing assertion of the running test: kept (not printed) until the test ends. Null when the line is
   * no assertion.
   */
  protected Boolean processAssertion(Key outputType, ServiceMessageVisitor visitor, String text, Pattern pattern) {
    if (myRunningTest == null || pattern == null) return null;
    if (myAssertionOutput.length() == 0 && !pattern.matcher(text).find()) return null;
    myAssertionOutput.append(text);
    return Boolean.TRUE;
  }

  /** The running test failed with this message (details: the whole assertion output). */
  protected void fireOnErrorMsg(String message, String details, boolean isTestError) throws ParseException {
    if (myRunningTest == null || myEventProcessor == null || myLastVisitor == null) return;
    java.util.Map<String, String> attributes = new java.util.LinkedHashMap<>();
    attributes.put("name", myRunningTest);
    attributes.put("message", message);
    attributes.put("details", details);
    new ServiceMessage("testFailed", attributes).visit(myLastVisitor);
  }
}
