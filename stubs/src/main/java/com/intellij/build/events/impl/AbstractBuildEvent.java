// Stand-in for the IDE platform: the common part of the build events (ids, time, message, description).
package com.intellij.build.events.impl;

import com.intellij.build.events.BuildEvent;

public abstract class AbstractBuildEvent implements BuildEvent {
  private final Object myId;
  private final long myEventTime;
  private final String myMessage;
  private String myDescription;

  /**
   * The parentId is dropped here; the platform's event keeps it and returns it from getParentId.
   */
  protected AbstractBuildEvent(Object id, Object parentId, long eventTime, String message) {
    myId = id;
    myEventTime = eventTime;
    myMessage = message;
  }

  @Override
  public Object getId() {
    return myId;
  }

  @Override
  public long getEventTime() {
    return myEventTime;
  }

  @Override
  public String getMessage() {
    return myMessage;
  }

  @Override
  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String description) {
    myDescription = description;
  }
}
