/*
 * Bridges an Apple device session to native UI-test tracking. When the session starts, it passes
 * the session UUID, device serial, process id and a debug coordinator to JBDeviceFramework. When
 * it ends, it reports the same UUID and then releases the coordinator, so didStart is expected
 * before didEnd.
 */
package com.jetbrains.cidr.execution.testing.xc

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.ui.mac.foundation.Foundation.nsString
import com.intellij.ui.mac.foundation.ID
import com.jetbrains.cidr.execution.JBDeviceFramework
import com.jetbrains.cidr.execution.deviceSupport.AMDevice
import com.jetbrains.cidr.execution.deviceSupport.AppleDeviceSessionListener
import java.util.UUID

class AppCodeXCUITestDeviceListener(
  project: Project,
  private val sessionIdentifier: UUID,
  environment: ExecutionEnvironment
) : AppleDeviceSessionListener {
  /**
   * The coordinator is created with the listener and is released in didEnd.
   */
  private val coordinator = AppCodeXCTestDebugOperationCoordinatorDelegate(project, environment)

  override fun didStart(target: AMDevice, pid: Long) {
    JBDeviceFramework.invoke(
      "uiTestsSessionDidStart:device:pid:coordinatorDelegate:",
      nsString(sessionIdentifier.toString()), target.serialNumberNSString, pid, coordinator.objcObject ?: ID.NIL)
  }

  override fun didEnd() {
    JBDeviceFramework.invoke("uiTestsSessionDidEnd:", nsString(sessionIdentifier.toString()))
    // Released only after the end message has been sent for this session.
    coordinator.release()
  }
}
