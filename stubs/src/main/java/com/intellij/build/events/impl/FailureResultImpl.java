// Stand-in for the IDE platform: a build or step that failed.
package com.intellij.build.events.impl;

import com.intellij.build.events.EventResult;
import com.intellij.build.events.Failure;

import java.util.List;

public class FailureResultImpl implements EventResult {
  public FailureResultImpl(List<Failure> failures) {
  }

  public FailureResultImpl(Throwable error) {
    this(List.of());
  }

  @Override
  public String toString() {
    return "failure";
  }
}
