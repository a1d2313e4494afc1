// Stand-in for the IDE platform: one failure of an operation: message, description, causes.
package com.intellij.openapi.externalSystem.model.task.event;

import java.util.List;

public class FailureImpl {
  private final String myMessage;
  private final String myDescription;
  private final List<? extends FailureImpl> myCauses;

  public FailureImpl(String message, String description, List<? extends FailureImpl> causes) {
    myMessage = message;
    myDescription = description;
    myCauses = causes;
  }

  public String getMessage() {
    return myMessage;
  }

  public String getDescription() {
    return myDescription;
  }

  public List<? extends FailureImpl> getCauses() {
    return myCauses;
  }
}
