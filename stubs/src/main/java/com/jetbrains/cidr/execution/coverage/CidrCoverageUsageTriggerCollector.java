// Stand-in for the C-family engine: usage statistics of coverage runs (counted in memory, never sent).
package com.jetbrains.cidr.execution.coverage;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId1;

import java.util.List;

public final class CidrCoverageUsageTriggerCollector {
  private CidrCoverageUsageTriggerCollector() {
  }

  public static final String GCOV_RUNNER = "gcov";
  public static final String LLVM_RUNNER = "llvm";
  private static final EventLogGroup GROUP = new EventLogGroup("cidr.coverage", 1);
  public static final EventId1<String> EXECUTE = GROUP.registerEvent("execute", EventFields.String("runner", List.of(GCOV_RUNNER, LLVM_RUNNER)));
}
