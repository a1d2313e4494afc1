// Stand-in for the IDE platform: a usage-statistics event with one field; a state collector reports it as a metric.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.beans.MetricEvent;

import java.util.Map;

public class EventId1<T> {
  private final String myEventId;
  private final EventField<T> myField;
  private final java.util.concurrent.atomic.AtomicInteger myCount = new java.util.concurrent.atomic.AtomicInteger();

  public EventId1(String eventId, EventField<T> field) {
    myEventId = eventId;
    myField = field;
  }

  public String getEventId() {
    return myEventId;
  }

  /** Logs the event with its value: counted in memory only. */
  public void log(T value) {
    myCount.incrementAndGet();
  }

  public MetricEvent metric(T value) {
    return new MetricEvent(myEventId, Map.of(myField.getName(), value));
  }
}
