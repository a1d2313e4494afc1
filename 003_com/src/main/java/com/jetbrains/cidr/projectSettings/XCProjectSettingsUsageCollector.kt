/*
 * Declares an IntelliJ usage-statistics counter group for project settings and registers its three
 * events, which other code can reach through the JVM fields to log them.
 */
package com.jetbrains.cidr.projectSettings

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

class XCProjectSettingsUsageCollector : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  companion object {
    /**
     * Version 2 is sent with the group, so it changes whenever the registered events change.
     */
    private val GROUP = EventLogGroup("appcode.projectSettings", 2)

    @JvmField val SETTING_MODIFIED = GROUP.registerEvent("settingModified")
    @JvmField val REMOVED_FROM_PHASE = GROUP.registerEvent("removedFromPhase")
    @JvmField val ADDED_TO_PHASE = GROUP.registerEvent("addedToPhase")
  }
}
