// Stand-in for the IDE platform: a group of usage-statistics events (recorded in memory, never sent).
package com.intellij.internal.statistic.eventLog;

import com.intellij.internal.statistic.eventLog.events.EventId;

import java.util.ArrayList;
import java.util.List;

/**
 * Only field-less events reach getEvents(); the platform's group also lists those with fields,
 * which here are not tied to the group.
 */
public class EventLogGroup {
  private final String myId;
  private final int myVersion;
  private final List<EventId> myEvents = new ArrayList<>();

  public EventLogGroup(String id, int version) {
    myId = id;
    myVersion = version;
  }

  public String getId() {
    return myId;
  }

  public int getVersion() {
    return myVersion;
  }

  public EventId registerEvent(String eventId) {
    EventId event = new EventId(this, eventId);
    myEvents.add(event);
    return event;
  }

  public <T> com.intellij.internal.statistic.eventLog.events.EventId1<T> registerEvent(
    String eventId, com.intellij.internal.statistic.eventLog.events.EventField<T> field) {
    return new com.intellij.internal.statistic.eventLog.events.EventId1<>(eventId, field);
  }

  public <T1, T2> com.intellij.internal.statistic.eventLog.events.EventId2<T1, T2> registerEvent(
    String eventId, com.intellij.internal.statistic.eventLog.events.EventField<T1> field1,
    com.intellij.internal.statistic.eventLog.events.EventField<T2> field2) {
    return new com.intellij.internal.statistic.eventLog.events.EventId2<>(eventId, field1, field2);
  }

  public List<EventId> getEvents() {
    return myEvents;
  }
}
