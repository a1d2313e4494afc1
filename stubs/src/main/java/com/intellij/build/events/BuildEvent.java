// Stand-in for the IDE platform: one event of a build shown in the Build view.
package com.intellij.build.events;

public interface BuildEvent {
  Object getId();

  long getEventTime();

  String getMessage();

  default String getDescription() {
    return null;
  }
}
