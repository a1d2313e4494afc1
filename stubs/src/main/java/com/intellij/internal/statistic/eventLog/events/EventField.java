// Stand-in for the IDE platform: a named field of a usage-statistics event.
package com.intellij.internal.statistic.eventLog.events;

public class EventField<T> {
  private final String myName;

  public EventField(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
