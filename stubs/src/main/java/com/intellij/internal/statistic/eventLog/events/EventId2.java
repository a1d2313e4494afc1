// Stand-in for the IDE platform: a usage-statistics event with two fields; a state collector reports it as a metric.
package com.intellij.internal.statistic.eventLog.events;

import com.intellij.internal.statistic.beans.MetricEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventId2<T1, T2> {
  private final String myEventId;
  private final EventField<T1> myField1;
  private final EventField<T2> myField2;

  public EventId2(String eventId, EventField<T1> field1, EventField<T2> field2) {
    myEventId = eventId;
    myField1 = field1;
    myField2 = field2;
  }

  public MetricEvent metric(T1 value1, T2 value2) {
    Map<String, Object> data = new LinkedHashMap<>();
    data.put(myField1.getName(), value1);
    data.put(myField2.getName(), value2);
    return new MetricEvent(myEventId, data);
  }
}
