// Stand-in for the IDE platform: one usage-statistics metric (an event id and its data), as a state collector reports it.
package com.intellij.internal.statistic.beans;

import java.util.Map;
import java.util.Objects;

public final class MetricEvent {
  private final String myEventId;
  private final Map<String, Object> myData;

  public MetricEvent(String eventId, Map<String, Object> data) {
    myEventId = eventId;
    myData = data;
  }

  public String getEventId() {
    return myEventId;
  }

  public Map<String, Object> getData() {
    return myData;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MetricEvent m && m.myEventId.equals(myEventId) && m.myData.equals(myData);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myEventId, myData);
  }

  @Override
  public String toString() {
    return myEventId + myData;
  }
}
