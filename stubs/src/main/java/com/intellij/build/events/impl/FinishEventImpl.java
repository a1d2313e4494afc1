// Stand-in for the IDE platform: a build step finished, with its result.
package com.intellij.build.events.impl;

import com.intellij.build.events.EventResult;

public class FinishEventImpl extends AbstractBuildEvent {
  private final EventResult myResult;

  public FinishEventImpl(Object eventId, Object parentId, long eventTime, String message, EventResult result) {
    super(eventId, parentId, eventTime, message);
    myResult = result;
  }

  public EventResult getResult() {
    return myResult;
  }
}
