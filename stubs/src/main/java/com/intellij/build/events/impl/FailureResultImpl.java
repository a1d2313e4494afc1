// Stand-in for the IDE platform: a build or step that failed (with its failures, or the exception).
package com.intellij.build.events.impl;

import com.intellij.build.events.EventResult;
import com.intellij.build.events.Failure;

import java.util.List;

public class FailureResultImpl implements EventResult {
  private final List<Failure> myFailures;

  public FailureResultImpl(List<Failure> failures) {
    myFailures = failures;
  }

  public FailureResultImpl(Throwable error) {
    this(List.of());
  }

  public List<Failure> getFailures() {
    return myFailures;
  }

  @Override
  public String toString() {
    return "failure";
  }
}
