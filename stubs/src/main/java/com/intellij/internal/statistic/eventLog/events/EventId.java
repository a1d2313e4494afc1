// Stand-in for the IDE platform: one usage-statistics event; logging counts it in memory only.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.eventLog.EventLogGroup;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * log(project) ignores the project here; the platform logs the event under it.
 */
public class EventId {
  private final EventLogGroup myGroup;
  private final String myEventId;
  private final AtomicInteger myCount = new AtomicInteger();

  public EventId(EventLogGroup group, String eventId) {
    myGroup = group;
    myEventId = eventId;
  }

  public String getEventId() {
    return myEventId;
  }

  public EventLogGroup getGroup() {
    return myGroup;
  }

  public void log() {
    myCount.incrementAndGet();
  }

  public void log(Object project) {
    myCount.incrementAndGet();
  }

  public int getCount() {
    return myCount.get();
  }
}
