// Stand-in for the IDE platform: a collector of a project's state metrics (`statistics.projectUsagesCollector`).
package com.intellij.internal.statistic.service.fus.collectors;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.openapi.project.Project;

import java.util.Set;

public abstract class ProjectUsagesCollector {
  public abstract EventLogGroup getGroup();

  public abstract Set<MetricEvent> getMetrics(Project project);

  protected boolean requiresReadAccess() {
    return false;
  }
}
