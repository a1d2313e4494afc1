// Stand-in for the IDE platform: a successful operation result.
package com.intellij.openapi.externalSystem.model.task.event;

public class SuccessResultImpl implements OperationResult {
  private final long myStartTime;
  private final long myEndTime;
  private final boolean myUpToDate;

  public SuccessResultImpl(long startTime, long endTime, boolean isUpToDate) {
    myStartTime = startTime;
    myEndTime = endTime;
    myUpToDate = isUpToDate;
  }

  @Override
  public long getStartTime() {
    return myStartTime;
  }

  @Override
  public long getEndTime() {
    return myEndTime;
  }

  public boolean isUpToDate() {
    return myUpToDate;
  }
}
