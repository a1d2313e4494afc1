// Stand-in for the IDE platform: a progress event of one external-system task.
package com.intellij.openapi.externalSystem.model.task.event;

import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId;

public class ExternalSystemTaskExecutionEvent {
  private final ExternalSystemTaskId myId;
  private final BaseExternalSystemProgressEvent myProgressEvent;

  public ExternalSystemTaskExecutionEvent(ExternalSystemTaskId id, BaseExternalSystemProgressEvent progressEvent) {
    myId = id;
    myProgressEvent = progressEvent;
  }

  public ExternalSystemTaskId getId() {
    return myId;
  }

  public BaseExternalSystemProgressEvent getProgressEvent() {
    return myProgressEvent;
  }
}
