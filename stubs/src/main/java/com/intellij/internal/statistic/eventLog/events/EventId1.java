// Stand-in for the IDE platform: a usage-statistics event with one field; a state collector reports it as a metric.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.beans.MetricEvent;

import java.util.Map;

public class EventId1<T> {
  private final String myEventId;
  private final EventField<T> myField;

  public EventId1(String eventId, EventField<T> field) {
    myEventId = eventId;
    myField = field;
  }

  public String getEventId() {
    return myEventId;
  }

  public MetricEvent metric(T value) {
    return new MetricEvent(myEventId, Map.of(myField.getName(), value));
  }
}
