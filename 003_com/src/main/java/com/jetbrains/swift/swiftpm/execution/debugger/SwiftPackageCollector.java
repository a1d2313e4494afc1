/*
 * Defines a counter usage-statistics group holding one event. Callers record each Swift debugger
 * start through the static logSwiftDebugger.
 */
package com.jetbrains.swift.swiftpm.execution.debugger;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;

/**
 * Usage events of Swift package runs: a Swift debugger (the toolchain's LLDB) started.
 */
public final class SwiftPackageCollector extends CounterUsagesCollector {
  private static final EventLogGroup GROUP = new EventLogGroup("swift.package.execution", 1);
  /**
   * Static fields initialize in order, so GROUP exists before this event is registered on it.
   */
  private static final EventId SWIFT_DEBUGGER = GROUP.registerEvent("swift.debugger.started");

  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  public static void logSwiftDebugger() {
    // Logs the event without extra fields.
    SWIFT_DEBUGGER.log();
  }
}
