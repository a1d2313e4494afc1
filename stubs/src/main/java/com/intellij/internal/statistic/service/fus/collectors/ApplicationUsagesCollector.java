// Stand-in for the IDE platform: a collector of the application's state metrics (`statistics.applicationUsagesCollector`).
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;

import java.util.Set;

public abstract class ApplicationUsagesCollector {
  public abstract EventLogGroup getGroup();

  public abstract Set<MetricEvent> getMetrics();
}
