// Stand-in for the IDE platform: a failed operation result with its failures.
package com.intellij.openapi.externalSystem.model.task.event;

import java.util.List;

public class FailureResultImpl implements OperationResult {
  private final long myStartTime;
  private final long myEndTime;
  private final List<? extends FailureImpl> myFailures;

  public FailureResultImpl(long startTime, long endTime, List<? extends FailureImpl> failures) {
    myStartTime = startTime;
    myEndTime = endTime;
    myFailures = failures;
  }

  @Override
  public long getStartTime() {
    return myStartTime;
  }

  @Override
  public long getEndTime() {
    return myEndTime;
  }

  public List<? extends FailureImpl> getFailures() {
    return myFailures;
  }
}
