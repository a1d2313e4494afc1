/*
 * Reports the Swift compiler version once per application, taken from SwiftCompilerSettings. The
 * version is turned into its compact string, or into "Unknown" when the settings return the
 * unknown-version marker.
 */
package com.jetbrains.swift.swiftpm.statistics

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector
import com.jetbrains.swift.SwiftCompilerSettings

class SwiftPackageManagerToolchainVersionUsageCollector : ApplicationUsagesCollector() {

  companion object {
    private val GROUP = EventLogGroup("oc.swiftpm.toolchain", 3)
    private val VERSION = GROUP.registerEvent("version", EventFields.StringValidatedByRegexp("value", "version"))
  }

  override fun getGroup(): EventLogGroup = GROUP

  override fun getMetrics(): Set<MetricEvent> {
    val version = SwiftCompilerSettings.getCompilerVersion()
    // The value field is checked against the "version" regexp rule, so the compact string must fit
    // that format.
    return setOf(VERSION.metric(if (version != SwiftCompilerSettings.SWIFT_UNKNOWN_VERSION) version.toCompactString() else "Unknown"))
  }
}
