/*
 * Tells the attach dialog how to show device hosts: each row shows the device name with the
 * generic application icon, rows sort by name, and the group title comes from the resource bundle.
 */
package com.jetbrains.cidr.execution.debugger.remoteAttach

import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.xdebugger.attach.XAttachPresentationGroup
import com.jetbrains.cidr.AppCodeBundle
import javax.swing.Icon

/** The connected iOS devices in the attach list (after the local processes), by device name. */
object IOSDeviceHostPresentationGroup : XAttachPresentationGroup<IOSDeviceHost> {
  override fun getItemDisplayText(project: Project, info: IOSDeviceHost, dataHolder: UserDataHolder) = info.getDeviceName()

  override fun getItemIcon(project: Project, info: IOSDeviceHost, dataHolder: UserDataHolder): Icon = AllIcons.RunConfigurations.Application

  /**
   * Plain String comparison, so case matters: "Zeta" sorts before "alpha".
   */
  override fun compare(o1: IOSDeviceHost, o2: IOSDeviceHost) = o1.getDeviceName().compareTo(o2.getDeviceName())

  override fun getOrder() = 1

  override fun getGroupName() = AppCodeBundle.message("debug.remoteAttach.devicesGroupTitle")
}
