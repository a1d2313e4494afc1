// Stand-in for the IDE platform: a message about a running operation of an external-system task.
package com.intellij.openapi.externalSystem.model.task.event;

public class ExternalSystemMessageEventImpl extends BaseExternalSystemProgressEvent {
  private final String myMessage;

  public ExternalSystemMessageEventImpl(String eventId, String parentEventId, Object descriptor, String message) {
    super(eventId, parentEventId, descriptor);
    myMessage = message;
  }

  public String getMessage() {
    return myMessage;
  }
}
