/*
 * Defines the "appcode.build" usage statistics counter group at version 2, with two events
 * registered: "xcodebuild" and "buildservice". Callers log through the JvmField constants, and the
 * platform reads the group via getGroup.
 */
package com.jetbrains.cidr.execution.build

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import kotlin.jvm.JvmField

class AppCodeBuildUsageCollector : CounterUsagesCollector() {
    override fun getGroup(): EventLogGroup = GROUP

    companion object {
        private val GROUP = EventLogGroup("appcode.build", 2)

        @JvmField
        val XCODE_BUILD: EventId = GROUP.registerEvent("xcodebuild")

        @JvmField
        val BUILD_SERVICE: EventId = GROUP.registerEvent("buildservice")
    }
}
