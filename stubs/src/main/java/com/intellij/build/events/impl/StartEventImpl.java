// Stand-in for the IDE platform: a build step started.
package com.intellij.build.events.impl;

public class StartEventImpl extends AbstractBuildEvent {
  public StartEventImpl(Object eventId, Object parentId, long eventTime, String message) {
    super(eventId, parentId, eventTime, message);
  }
}
