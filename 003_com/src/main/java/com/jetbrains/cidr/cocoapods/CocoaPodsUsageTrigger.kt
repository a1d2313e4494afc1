/*
 * Declares the usage-statistics counter group for CocoaPods features, version 2 of
 * appcode.cocoapods, with five registered events that callers log through the exposed EventId
 * fields.
 */
package com.jetbrains.cidr.cocoapods

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventId
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import kotlin.jvm.JvmField

class CocoaPodsUsageTrigger : CounterUsagesCollector() {
  companion object {
    private val GROUP = EventLogGroup("appcode.cocoapods", 2)
    /**
     * JvmField exposes each event as a static field, so Java callers read it without a getter.
     */
    @JvmField
    val INSTALL_GEM: EventId = GROUP.registerEvent("installGem")
    @JvmField
    val CREATE_PODFILE: EventId = GROUP.registerEvent("createPodfile")
    @JvmField
    val OPEN_PODFILE: EventId = GROUP.registerEvent("openPodfile")
    @JvmField
    val INSTALL: EventId = GROUP.registerEvent("install")
    @JvmField
    val UPDATE: EventId = GROUP.registerEvent("update")
  }

  /**
   * Hands the platform the same GROUP the events were registered on.
   */
  override fun getGroup(): EventLogGroup = GROUP
}
