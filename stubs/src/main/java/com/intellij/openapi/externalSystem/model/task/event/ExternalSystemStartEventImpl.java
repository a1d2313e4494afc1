// Stand-in for the IDE platform: the start of an operation of an external-system task.
package com.intellij.openapi.externalSystem.model.task.event;

public class ExternalSystemStartEventImpl<T> extends BaseExternalSystemProgressEvent {
  public ExternalSystemStartEventImpl(String eventId, String parentEventId, T descriptor) {
    super(eventId, parentEventId, descriptor);
  }
}
