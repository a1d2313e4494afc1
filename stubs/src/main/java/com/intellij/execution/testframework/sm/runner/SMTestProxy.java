// Stand-in for the IDE platform: one node of a test run's tree (a suite or a test) with its outcome.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.List;

public class SMTestProxy {
  public enum State { NOT_RUN, RUNNING, PASSED, FAILED, IGNORED }

  private final String myName;
  private final boolean myIsSuite;
  private final String myLocationUrl;
  private final List<SMTestProxy> myChildren = new ArrayList<>();
  private State myState = State.NOT_RUN;
  private String myErrorMessage;
  private String myStacktrace;
  private final StringBuilder myOutput = new StringBuilder();
  private SMTestLocator myLocator;

  public SMTestProxy(String name, boolean isSuite, String locationUrl) {
    myName = name;
    myIsSuite = isSuite;
    myLocationUrl = locationUrl;
  }

  public String getName() {
    return myName;
  }

  public boolean isSuite() {
    return myIsSuite;
  }

  public String getLocationUrl() {
    return myLocationUrl;
  }

  public void setLocator(SMTestLocator locator) {
    myLocator = locator;
  }

  /** The source place of the node: its location URL (`protocol://path`) as the test locator finds it; null without. */
  public Location<?> getLocation(Project project, GlobalSearchScope scope) {
    int separator = myLocationUrl == null ? -1 : myLocationUrl.indexOf("://");
    if (myLocator == null || separator < 0) return null;
    List<Location<?>> locations =
      myLocator.getLocation(myLocationUrl.substring(0, separator), myLocationUrl.substring(separator + 3), project, scope);
    return locations.isEmpty() ? null : locations.get(0);
  }

  public List<? extends SMTestProxy> getChildren() {
    return myChildren;
  }

  public void addChild(SMTestProxy child) {
    myChildren.add(child);
  }

  public void setStarted() {
    myState = State.RUNNING;
  }

  /** A test passes when it ended without a failure; a suite when none of its children failed. */
  public void setFinished() {
    if (myState == State.FAILED || myState == State.IGNORED) return;
    myState = myIsSuite && myChildren.stream().anyMatch(SMTestProxy::isDefect) ? State.FAILED : State.PASSED;
  }

  /** The run ended while the node ran: a running test is a defect, a running suite ends with its children. */
  public void setTerminated() {
    if (myState != State.RUNNING) return;
    myChildren.forEach(SMTestProxy::setTerminated);
    if (myIsSuite) setFinished(); else myState = State.FAILED;
  }

  public void setTestFailed(String message, String stacktrace) {
    myState = State.FAILED;
    myErrorMessage = message;
    myStacktrace = stacktrace;
  }

  public void setTestIgnored(String message) {
    myState = State.IGNORED;
    myErrorMessage = message;
  }

  public void setDuration(String duration) {
  }

  public void addOutput(String text) {
    myOutput.append(text);
  }

  public State getState() {
    return myState;
  }

  public boolean isPassed() {
    return myState == State.PASSED;
  }

  public boolean isDefect() {
    return myState == State.FAILED;
  }

  public boolean isIgnored() {
    return myState == State.IGNORED;
  }

  public String getErrorMessage() {
    return myErrorMessage;
  }

  public String getStacktrace() {
    return myStacktrace;
  }

  /** The root of a test run's tree; it also keeps the output printed outside any test. */
  public static class SMRootTestProxy extends SMTestProxy {
    public SMRootTestProxy() {
      super("[root]", true, null);
    }
  }
}
