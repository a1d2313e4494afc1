package com.jetbrains.cidr.execution.debugger.remoteAttach

import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.cidr.execution.deviceSupport.AMDevice

/** A connected iOS device as a host whose processes the debugger can attach to. */
data class IOSDeviceHost(val device: AMDevice) : XAttachHost {
  fun getDeviceName(): String = device.name

  override fun toString(): String = device.name
}
