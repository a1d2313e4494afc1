// Stand-in for the IDE platform: a progress event of an external-system task: its id, its parent's id and what it is about.
package com.intellij.openapi.externalSystem.model.task.event;

public abstract class BaseExternalSystemProgressEvent {
  private final String myEventId;
  private final String myParentEventId;
  private final Object myDescriptor;

  protected BaseExternalSystemProgressEvent(String eventId, String parentEventId, Object descriptor) {
    myEventId = eventId;
    myParentEventId = parentEventId;
    myDescriptor = descriptor;
  }

  public String getEventId() {
    return myEventId;
  }

  public String getParentEventId() {
    return myParentEventId;
  }

  public Object getDescriptor() {
    return myDescriptor;
  }

  /** The time of the operation the event is about (0 where its descriptor tells none). */
  public long getEventTime() {
    return myDescriptor instanceof TaskOperationDescriptorImpl ? ((TaskOperationDescriptorImpl)myDescriptor).getEventTime() : 0;
  }
}
