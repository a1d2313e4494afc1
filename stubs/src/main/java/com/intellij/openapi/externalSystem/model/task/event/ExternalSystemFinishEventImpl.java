// Stand-in for the IDE platform: the end of an operation of an external-system task, with its result.
package com.intellij.openapi.externalSystem.model.task.event;

public class ExternalSystemFinishEventImpl<T> extends BaseExternalSystemProgressEvent {
  private final OperationResult myResult;

  public ExternalSystemFinishEventImpl(String eventId, String parentEventId, T descriptor, OperationResult result) {
    super(eventId, parentEventId, descriptor);
    myResult = result;
  }

  public OperationResult getOperationResult() {
    return myResult;
  }
}
