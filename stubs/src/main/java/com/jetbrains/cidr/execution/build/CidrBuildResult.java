// Stand-in for the C-family engine: how a build ended.
package com.jetbrains.cidr.execution.build;

public class CidrBuildResult {
  private final boolean mySucceeded;
  private final boolean myCancelled;

  public CidrBuildResult(boolean succeeded, boolean cancelled) {
    mySucceeded = succeeded;
    myCancelled = cancelled;
  }

  public boolean getSucceeded() {
    return mySucceeded;
  }

  public boolean isCancelled() {
    return myCancelled;
  }

  @Override
  public String toString() {
    return mySucceeded ? "succeeded" : myCancelled ? "cancelled" : "failed";
  }
}
