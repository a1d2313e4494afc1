/*
 * Lists every iOS device known to the device manager as an attach host, wrapped as IOSDeviceHost,
 * the only host type IOSDeviceRemoteAttachDebugger accepts.
 */
package com.jetbrains.cidr.execution.debugger.remoteAttach

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.attach.XAttachHostProvider
import com.intellij.xdebugger.attach.XAttachPresentationGroup
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager

class IOSDeviceXAttachHostProvider : XAttachHostProvider<IOSDeviceHost> {
  override fun getPresentationGroup(): XAttachPresentationGroup<IOSDeviceHost> = IOSDeviceHostPresentationGroup

  /**
   * Wraps devices afresh on each call; the project argument is unused.
   */
  override fun getAvailableHosts(project: Project?): List<IOSDeviceHost> = AMDeviceManager.getInstance().devices.map { IOSDeviceHost(it) }
}
