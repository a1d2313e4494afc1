// Stand-in for the IDE platform: a build finished, with its result.
package com.intellij.build.events.impl;

import com.intellij.build.events.EventResult;

public class FinishBuildEventImpl extends FinishEventImpl {
  public FinishBuildEventImpl(Object eventId, Object parentId, long eventTime, String message, EventResult result) {
    super(eventId, parentId, eventTime, message, result);
  }
}
