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

  public com.intellij.openapi.ui.MessageType getMessageType() {
    return mySucceeded ? com.intellij.openapi.ui.MessageType.INFO
                       : myCancelled ? com.intellij.openapi.ui.MessageType.WARNING : com.intellij.openapi.ui.MessageType.ERROR;
  }

  public String getMessage() {
    return "Build " + this;
  }

  @Override
  public String toString() {
    return mySucceeded ? "succeeded" : myCancelled ? "cancelled" : "failed";
  }
}
